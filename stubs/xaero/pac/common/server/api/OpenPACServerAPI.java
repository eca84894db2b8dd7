// Stand-in for Open Parties and Claims' server API: per server, chunk claims by player and parties held in memory,
// filled from -Dopac.claims=owner-uuid=x,z[,dimension];... and -Dopac.parties=party=uuid,uuid;... or by claim/joinParty.
package xaero.pac.common.server.api;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;
import xaero.pac.common.server.parties.party.api.IPartyManagerAPI;
import xaero.pac.common.server.parties.party.api.IServerPartyAPI;

public final class OpenPACServerAPI {
    /**
     * Claims and parties exist only in these per-server instances and are never saved with the
     * world, so a restarted server starts again from the system properties, whereas Open Parties
     * and Claims keeps claims and parties in the world's saved data.
     */
    private static final Map<MinecraftServer, OpenPACServerAPI> APIS = new WeakHashMap<>();

    /** "dimension x z" -> owner. */
    private final Map<String, UUID> claims = new ConcurrentHashMap<>();
    private final Map<UUID, Party> partyOf = new ConcurrentHashMap<>();
    private final Map<String, Party> parties = new ConcurrentHashMap<>();

    private record Party(UUID getId) implements IServerPartyAPI {
    }

    private OpenPACServerAPI() {
        for (String entry : System.getProperty("opac.claims", "").split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String[] at = entry.substring(eq + 1).split(",", 3);
            claim(at.length > 2 ? at[2].trim() : "minecraft:overworld",
                    new ChunkPos(Integer.parseInt(at[0].trim()), Integer.parseInt(at[1].trim())),
                    UUID.fromString(entry.substring(0, eq).trim()));
        }
        for (String entry : System.getProperty("opac.parties", "").split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            for (String id : entry.substring(eq + 1).split(",")) {
                if (!id.isBlank()) joinParty(entry.substring(0, eq).trim(), UUID.fromString(id.trim()));
            }
        }
    }

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return APIS.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    public IPartyManagerAPI getPartyManager() {
        return partyOf::get;
    }

    public IChunkProtectionAPI getChunkProtection() {
        // Parties here keep no allies, so alliesShare changes nothing.
        return (toLevel, to, fromLevel, from, includeWilderness, partiesShare, alliesShare) -> {
            UUID claimer = claims.get(key(toLevel.dimension().identifier().toString(), to));
            if (claimer == null) return false;
            UUID source = claims.get(key(fromLevel.dimension().identifier().toString(), from));
            if (source == null) return includeWilderness;
            if (source.equals(claimer)) return false;
            return !(partiesShare && partyOf.get(source) != null && partyOf.get(source) == partyOf.get(claimer));
        };
    }

    private static String key(String dimension, ChunkPos chunk) {
        return dimension + " " + chunk.x() + " " + chunk.z();
    }

    /** Claims the chunk of that dimension (e.g. "minecraft:overworld") for the player. */
    public void claim(String dimension, ChunkPos chunk, UUID owner) {
        claims.put(key(dimension, chunk), Objects.requireNonNull(owner));
    }

    /** Puts the player in the named party (leaving the one they were in). */
    public void joinParty(String party, UUID player) {
        partyOf.put(player, parties.computeIfAbsent(party,
                name -> new Party(UUID.nameUUIDFromBytes(("party:" + name).getBytes(StandardCharsets.UTF_8)))));
    }
}
