// Stand-in for NeoForge's ServerAboutToStartEvent: posted on NeoForge.EVENT_BUS before the world loads.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
