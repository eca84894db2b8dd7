package dev.galranex.pipster;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.knot.KnotServer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.fml.startup.Server;

/** The mod booted through one loader's start on the stand-in server, as the host runs it. */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;

    private TestServer(Path dir) {
        server = new MinecraftServer(dir);
        server.start();
    }

    public static TestServer fabric(Path dir) {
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
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /** A player joined on an in-memory connection; an operator (level 4) when {@code op}. */
    public ServerPlayer player(String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, level(), profile, cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        server.getPlayerList().placeNewPlayer(connection, player, cookie);
        if (op) server.getPlayerList().op(player.nameAndId());
        return player;
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
