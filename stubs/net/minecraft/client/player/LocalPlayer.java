// Stand-in for Minecraft's LocalPlayer: the client's own player; its open menu is the one the
// current screen shows.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private final GameType gameType;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, ClientPacketListener connection,
                       GameType gameType) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.gameType = gameType;
    }

    /**
     * In this stub the game mode is fixed when the player is built. In Minecraft it follows
     * changes made during play, such as /gamemode.
     */
    @Override
    public GameType gameMode() {
        return gameType;
    }

    /** Closes the menu's screen and tells the server. */
    @Override
    public void closeContainer() {
        if (containerMenu != null) connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
