// Stand-in for Minecraft's ServerPlayer: a player on the server side with its game mode, its
// packet listener (connection), menus it opens and permissions from the server's op list.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /**
     * Loader hooks giving the opening data of a menu opened without any (the real loaders patch
     * openMenu); a hook returns null for providers that are not its own.
     */
    public static final List<OpeningData> OPENING_DATA = new CopyOnWriteArrayList<>();

    @FunctionalInterface
    public interface OpeningData {
        Consumer<RegistryFriendlyByteBuf> of(ServerPlayer player, MenuProvider provider, AbstractContainerMenu menu);
    }

    private final MinecraftServer server;
    private ClientInformation clientInformation;
    private GameType gameType;
    /** Set by the ServerGamePacketListenerImpl built for this player; null until then. */
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, profile);
        this.server = server;
        this.clientInformation = info;
        setGameMode(server.getDefaultGameType());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation info) {
        this.clientInformation = info;
    }

    public NameAndId nameAndId() {
        return new NameAndId(getGameProfile());
    }

    /** This player's permissions: those of its op level on the server. */
    public PermissionSet permissions() {
        return server.getProfilePermissions(nameAndId());
    }

    @Override
    public GameType gameMode() {
        return gameType;
    }

    /** Switches the game mode and sets the abilities that come with it; false if unchanged. */
    public boolean setGameMode(GameType type) {
        if (type == gameType) {
            return false;
        }
        gameType = type;
        Abilities a = getAbilities();
        boolean creative = type == GameType.CREATIVE;
        boolean spectator = type == GameType.SPECTATOR;
        a.instabuild = creative;
        a.invulnerable = creative || spectator;
        a.mayfly = creative || spectator;
        a.mayBuild = type != GameType.ADVENTURE && !spectator;
        if (!a.mayfly) {
            a.flying = false;
        } else if (spectator) {
            a.flying = true;
        }
        onUpdateAbilities();
        return true;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, null);
    }

    /** Sends the open menu's slots to the client as they change. */
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(), List.copyOf(items), carried));
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(),
                    ClientboundContainerSetSlotPacket.CARRIED_SLOT, stack));
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
        }
    };

    /**
     * Opens the provider's menu under a fresh container id. {@code extraData} (else a loader hook's)
     * writes the data the client's menu factory reads; it travels in the open-screen packet to the
     * client, which then gets the menu's slots as they change.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        for (int i = 0; extraData == null && i < OPENING_DATA.size(); i++) {
            extraData = OPENING_DATA.get(i).of(this, provider, menu);
        }
        byte[] data = null;
        if (extraData != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            try {
                extraData.accept(buf);
                data = ByteBufUtil.getBytes(buf);
            } finally {
                buf.release();
            }
        }
        containerMenu = menu;
        if (connection != null) {
            connection.send(new ClientboundOpenScreenPacket(id, menu.getType(), provider.getDisplayName(), data));
            menu.setSynchronizer(synchronizer);
        }
        return OptionalInt.of(id);
    }

    /** Closes the menu and the client's screen of it. */
    @Override
    public void closeContainer() {
        if (containerMenu != null && connection != null) {
            connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        }
        doCloseContainer();
    }

    /** Closes the menu without telling the client (which closed its screen itself). */
    public void doCloseContainer() {
        super.closeContainer();
    }
}
