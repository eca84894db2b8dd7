// Stand-in for Fabric Networking API's ServerPlayNetworking: receivers of client payloads and sending payloads to
// a player's client, each payload passing through its registered codec.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Returns false when a receiver is already registered for the type; the type must have a serverbound codec. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return ServerNetworkingImpl.registerGlobalReceiver(type, handler);
    }

    /** True when the player's client has declared it can receive this payload type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ServerNetworkingImpl.canSend(player, type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerNetworkingImpl.send(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Called on the server thread. */
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();

        MinecraftServer server();
    }
}
