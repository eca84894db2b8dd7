// Stand-in for NeoForge's client hooks (patches in the real thing): the client tick event, and
// the server's payloads handed to their registered handlers, whose channels the client announces.
package net.neoforged.neoforge.client;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientHooks implements Minecraft.Listener {
    @Override
    public void tickEnd(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public boolean handlePayload(Minecraft minecraft, CustomPacketPayload payload) {
        return NetworkRegistry.handleClientbound(payload, new Context(minecraft));
    }

    @Override
    public Collection<Identifier> channels() {
        return NetworkRegistry.clientboundIds();
    }

    private record Context(Minecraft minecraft) implements IPayloadContext {
        @Override
        public Player player() {
            return minecraft.player;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return CompletableFuture.runAsync(task, minecraft);
        }
    }
}
