// Stand-in for Minecraft's IntegratedServer: the singleplayer world's server, in the client's
// process; its game mode comes from the world's settings.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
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
}
