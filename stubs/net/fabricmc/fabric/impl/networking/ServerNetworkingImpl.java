// Stand-in for Fabric Networking API's server side: payload receivers, and payloads to and from a player's client,
// each one written to a netty buffer by its registered codec and read back on the other side.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerNetworkingImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-networking-api-v1");
    private static final Map<Identifier, ServerPlayNetworking.PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerNetworkingImpl() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.SERVERBOUND_PLAY.get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id()
                    + ": its codec is not registered with PayloadTypeRegistry.serverboundPlay()");
        }
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** The client must have announced the channel, and the payload must have a clientbound codec. */
    public static boolean canSend(ServerPlayer player, Identifier id) {
        return player.connection != null && PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.get(id) != null
                && player.connection.hasChannel(id);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = roundTrip(PayloadTypeRegistryImpl.CLIENTBOUND_PLAY, payload, registries(player));
        if (player.connection != null) {
            player.connection.send(new ClientboundCustomPayloadPacket(copy));
        }
    }

    /**
     * A payload that arrived from the player's client: passed through its serverbound codec, then handed to its
     * receiver on the server thread. Returns false when the payload type has no receiver (not Fabric's to handle).
     */
    public static boolean receive(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        @SuppressWarnings("unchecked")
        ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> handler =
                (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler == null) {
            LOGGER.debug("No receiver for serverbound payload {}", id);
            return false;
        }
        CustomPacketPayload copy = roundTrip(PayloadTypeRegistryImpl.SERVERBOUND_PLAY, payload, registries(player));
        MinecraftServer server = player.level().getServer();
        Context context = new Context(player, server);
        server.execute(() -> handler.receive(copy, context));
        return true;
    }

    /** Writes the payload with the direction's codec and reads it back, as the two ends of a connection would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CustomPacketPayload roundTrip(PayloadTypeRegistryImpl<RegistryFriendlyByteBuf> registry,
                                                CustomPacketPayload payload, RegistryAccess registries) {
        Identifier id = payload.type().id();
        StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec = registry.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for " + registry);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        try {
            ((StreamCodec) codec).encode(buf, payload);
            CustomPacketPayload read = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " unread byte(s)");
            }
            return read;
        } finally {
            buf.release();
        }
    }

    private static RegistryAccess registries(ServerPlayer player) {
        return player.level().getServer().registryAccess();
    }

    private record Context(ServerPlayer player, MinecraftServer server) implements ServerPlayNetworking.Context {
    }
}
