// Stand-in for FTB Chunks' ClaimedChunkManager: chunk claims by FTB Teams team, held in memory, filled from
// -Dftbchunks.claims=team=x,z[,dimension];... and -Dftbchunks.bypass=uuid,... or by claim().
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> chunks = new ConcurrentHashMap<>();
    private final Map<String, ChunkTeamData> teams = new ConcurrentHashMap<>();
    private final Set<UUID> bypass = ConcurrentHashMap.newKeySet();

    ClaimedChunkManager() {
        for (String entry : System.getProperty("ftbchunks.claims", "").split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) continue;
            String[] at = entry.substring(eq + 1).split(",", 3);
            Identifier dim = Identifier.parse(at.length > 2 ? at[2].trim() : "minecraft:overworld");
            claim(new ChunkDimPos(ResourceKey.create(Registries.DIMENSION, dim),
                    Integer.parseInt(at[0].trim()), Integer.parseInt(at[1].trim())), entry.substring(0, eq).trim());
        }
        for (String id : System.getProperty("ftbchunks.bypass", "").split(",")) {
            if (!id.isBlank()) bypass.add(UUID.fromString(id.trim()));
        }
    }

    /** The claim on that chunk, or null when unclaimed. */
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }

    public boolean getBypassProtection(UUID player) {
        return bypass.contains(player);
    }

    /** Claims the chunk for the named FTB Teams team (one ChunkTeamData per team). */
    public ClaimedChunk claim(ChunkDimPos pos, String team) {
        ClaimedChunk chunk = new ClaimedChunk(teams.computeIfAbsent(team, ChunkTeamData::new));
        chunks.put(pos, chunk);
        return chunk;
    }
}
