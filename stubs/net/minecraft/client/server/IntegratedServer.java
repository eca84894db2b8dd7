// Stand-in for Minecraft's IntegratedServer: the singleplayer world's server, in the client's
// process; its game mode comes from the world's settings, and it keeps the players' open menus in
// step with their clients each tick.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;

public class IntegratedServer extends MinecraftServer {
    private final LevelSettings settings;

    public IntegratedServer(Path worldFolder, LevelSettings settings) {
        super(worldFolder);
        this.settings = settings;
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }

    @Override
    public GameType getDefaultGameType() {
        return settings.gameType();
    }

    /** A tick, then each player's open menu: closed once no longer valid, else its changes sent. */
    @Override
    public void tickServer() {
        super.tickServer();
        for (ServerPlayer player : getPlayerList().getPlayers()) {
            AbstractContainerMenu menu = player.containerMenu;
            if (menu != null && !menu.stillValid(player)) {
                player.closeContainer();
            } else if (menu != null) {
                menu.broadcastChanges();
            }
        }
    }
}
