// Stand-in for Fabric Networking API's ClientPlayNetworking: receivers of the payloads the server
// sends, each one already read back through its registered clientbound codec.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.client.FabricClientHooks;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Returns false when a receiver is already registered for the type; the type must have a clientbound codec. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.get(type.id()) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id()
                    + ": its codec is not registered with PayloadTypeRegistry.clientboundPlay()");
        }
        return FabricClientHooks.RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Called on the client thread. */
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }
}
