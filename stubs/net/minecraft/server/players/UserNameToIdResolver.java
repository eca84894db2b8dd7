// Stand-in for Minecraft's UserNameToIdResolver (the user cache): names and UUIDs of every player
// seen on this server, looked up either way (names case-insensitively).
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserNameToIdResolver {
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();
    private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();

    public void add(NameAndId entry) {
        NameAndId old = byId.put(entry.id(), entry);
        if (old != null) {
            byName.remove(old.name().toLowerCase(Locale.ROOT), old);
        }
        byName.put(entry.name().toLowerCase(Locale.ROOT), entry);
    }

    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<NameAndId> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }
}
