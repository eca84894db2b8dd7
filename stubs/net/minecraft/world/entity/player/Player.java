// Stand-in for Minecraft's Player: a living entity with a game profile, an inventory, abilities,
// an open menu, a game mode, and the chat/action-bar messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Player extends LivingEntity {
    private static final Logger LOGGER = LoggerFactory.getLogger("Player");

    /** A message shown to the player: in chat, or above the hotbar when {@code overlay}. */
    public record Message(Component text, boolean overlay) {
    }

    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
    /** The open menu; null while the player looks at no container. */
    public AbstractContainerMenu containerMenu;
    protected int containerCounter;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The main hand is the selected hotbar slot, the offhand the inventory's offhand slot. */
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setSelectedItem(stack);
        } else {
            inventory.setItem(Inventory.SLOT_OFFHAND, stack);
        }
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The player's game mode (null when not known). */
    public abstract GameType gameMode();

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    /** Tells the client the abilities changed; a player without a client has nothing to tell. */
    public void onUpdateAbilities() {
    }

    /** Opens a menu from the provider; only a server player really opens one. */
    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu (its carried stack goes back to the inventory). */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    protected int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(new Message(message, overlay));
        LOGGER.info("[{} {}] {}", gameProfile.name(), overlay ? "action bar" : "chat", message.getString());
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Every message shown to this player so far, oldest first. */
    public List<Message> receivedMessages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }
}
