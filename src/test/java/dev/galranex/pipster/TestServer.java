/*
 * Wraps a MinecraftServer for tests. A factory first runs the chosen loader's boot, Fabric's
 * KnotServer or NeoForge's Server, then builds and starts a server in the given directory. Tests
 * advance the server by ticking it by hand, join players over in-memory connections, and have a
 * player use stacks on block faces. close stops the server, so instances belong in
 * try-with-resources.
 */
package dev.galranex.pipster;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.knot.KnotServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.startup.Server;

/** The mod booted through one loader's start on the stand-in server, as the host runs it. */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;

    private TestServer(Path dir) {
        server = new MinecraftServer(dir);
        server.start();
    }

    public static TestServer fabric(Path dir) {
        // The loader boot runs before the server is built, so the server starts with the mod
        // already loaded.
        KnotServer.boot();
        return new TestServer(dir);
    }

    public static TestServer neoforge(Path dir) {
        Server.boot();
        return new TestServer(dir);
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public void tick(int ticks) {
        // Ticks run back to back on the calling thread, with no waiting between them.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** A player joined on an in-memory connection; an operator (level 4) when {@code op}. */
    public ServerPlayer player(String name, boolean op) {
        // A random UUID keeps each joined player distinct, even when two share a name.
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, level(), profile, cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Creating the EmbeddedChannel with the connection as its handler activates the connection
        // on an in-memory channel. Outbound packets stay queued there, and tests read them back or
        // write inbound ones.
        new EmbeddedChannel(connection);
        server.getPlayerList().placeNewPlayer(connection, player, cookie);
        // Operator status is granted after the join, through the player list.
        if (op) server.getPlayerList().op(player.nameAndId());
        return player;
    }

    /** The player uses the stack in hand on the face of a block, at a point given relative to that block. */
    public static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face, Vec3 local) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // local is an offset inside the block, so (1, 0.5, 0.5) is the middle of the block's east
        // face.
        Vec3 hit = new Vec3(pos.getX() + local.x, pos.getY() + local.y, pos.getZ() + local.z);
        stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false)));
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
