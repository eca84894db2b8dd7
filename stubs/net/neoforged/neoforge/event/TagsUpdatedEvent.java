// Stand-in for NeoForge's TagsUpdatedEvent: tags were (re)bound; ServerDataLoad when the server
// loaded its data.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final RegistryAccess registryAccess;

    public TagsUpdatedEvent(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }

    public static class ServerDataLoad extends TagsUpdatedEvent {
        public ServerDataLoad(RegistryAccess registryAccess) {
            super(registryAccess);
        }
    }
}
