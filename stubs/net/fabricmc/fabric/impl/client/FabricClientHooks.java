// Stand-in for Fabric API's hooks into the client (mixins in the real thing): client tick events,
// and the server's payloads handed to their receivers, whose channels the client announces.
package net.fabricmc.fabric.impl.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class FabricClientHooks implements Minecraft.Listener {
    public static final Map<Identifier, ClientPlayNetworking.PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    @Override
    public void tickEnd(Minecraft minecraft) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handlePayload(Minecraft minecraft, CustomPacketPayload payload) {
        var handler = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) return false;
        // The handler runs directly on the thread that calls this, with nothing scheduled; Fabric
        // API runs play payload handlers on the client thread.
        handler.receive(payload, new Context(minecraft, minecraft.player));
        return true;
    }

    @Override
    public Collection<Identifier> channels() {
        return List.copyOf(RECEIVERS.keySet());
    }

    private record Context(Minecraft client, LocalPlayer player) implements ClientPlayNetworking.Context {
    }
}
