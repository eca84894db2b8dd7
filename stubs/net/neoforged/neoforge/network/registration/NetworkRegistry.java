// Stand-in for NeoForge's payload registry and connection glue: payloads crossing sides are
// encoded by their registered StreamCodec into a netty buffer and decoded on the other side.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Serverbound payloads enter through receiveServerbound (FML boot adds it to the server's payload
 * handlers); clientbound ones go out on the player's connection as custom payload packets.
 */
public final class NetworkRegistry {
    static final Map<Identifier, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();
    static final Map<Identifier, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    /** Takes (target player, decoded payload) for clientbound payloads: out on the player's connection. */
    public static volatile BiConsumer<ServerPlayer, CustomPacketPayload> clientReceiver = (player, payload) -> {
        if (player.connection != null) player.connection.send(new ClientboundCustomPayloadPacket(payload));
    };

    private NetworkRegistry() {
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        /** Encodes through the codec into a netty buffer and decodes a fresh payload from it. */
        @SuppressWarnings("unchecked")
        T transmit(CustomPacketPayload payload, RegistryAccess access) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
            try {
                codec.encode(buf, (T) payload);
                T decoded = codec.decode(buf);
                if (buf.readableBytes() > 0) {
                    throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + type.id());
                }
                return decoded;
            } finally {
                buf.release();
            }
        }
    }

    static void register(Map<Identifier, Registration<?>> direction, Registration<?> registration) {
        if (direction.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " is registered twice");
        }
    }

    private static Registration<?> lookup(Map<Identifier, Registration<?>> direction, CustomPacketPayload payload) {
        Registration<?> registration = direction.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No " + (direction == TO_SERVER ? "serverbound" : "clientbound")
                    + " registration for payload " + payload.type().id());
        }
        return registration;
    }

    /** Sends a payload to a player's client. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = lookup(TO_CLIENT, payload).transmit(payload, player.level().registryAccess());
        clientReceiver.accept(player, received);
    }

    /** A payload that {@code player}'s client sent: decoded from its bytes, then handed to its handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handleServerbound(ServerPlayer player, CustomPacketPayload payload) {
        Registration<T> registration = (Registration<T>) lookup(TO_SERVER, payload);
        MinecraftServer server = player.level().getServer();
        T received = registration.transmit(payload, server.registryAccess());
        registration.handler().handle(received, new ServerContext(player, server));
    }

    /** Handles a client's payload when it is registered serverbound (the game's packet listener asks). */
    public static boolean receiveServerbound(ServerPlayer player, CustomPacketPayload payload) {
        if (!TO_SERVER.containsKey(payload.type().id())) return false;
        handleServerbound(player, payload);
        return true;
    }

    /** Client side: a payload from the server (already decoded) handed to its handler; false when not registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean handleClientbound(CustomPacketPayload payload, IPayloadContext context) {
        Registration<T> registration = (Registration<T>) TO_CLIENT.get(payload.type().id());
        if (registration == null) return false;
        registration.handler().handle((T) payload, context);
        return true;
    }

    /** The clientbound payload ids: the channels a client announces it can receive. */
    public static Set<Identifier> clientboundIds() {
        return Set.copyOf(TO_CLIENT.keySet());
    }

    private record ServerContext(Player player, MinecraftServer server) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return CompletableFuture.runAsync(task, server::execute);
        }
    }
}
