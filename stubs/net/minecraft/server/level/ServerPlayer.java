// Stand-in for Minecraft's ServerPlayer: a player on the server side with its game mode, its
// packet listener (connection), menus it opens and permissions from the server's op list.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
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

    /**
     * Opens the provider's menu under a fresh container id. {@code extraData} writes the data the
     * client's menu factory reads; it is written into a registry-aware buffer as the real
     * open-screen packet would carry it.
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
        if (extraData != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            try {
                extraData.accept(buf);
            } finally {
                buf.release();
            }
        }
        containerMenu = menu;
        return OptionalInt.of(id);
    }
}
