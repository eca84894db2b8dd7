// Stand-in for Minecraft's ClientLevel: the client's view of the world the player is in; no world
// renderer draws it and no chunks are sent, so it reads the blocks of the integrated server's level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = connection;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        return connection.registryAccess();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        Level shared = server == null ? null : server.getLevel(dimension());
        return shared != null ? shared.getBlockState(pos) : super.getBlockState(pos);
    }
}
