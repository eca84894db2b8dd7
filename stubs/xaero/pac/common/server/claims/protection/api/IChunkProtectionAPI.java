// Stand-in for Open Parties and Claims' chunk protection API.
package xaero.pac.common.server.claims.protection.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public interface IChunkProtectionAPI {
    /**
     * True when the chunk {@code to} is protected from something in {@code from}: it is claimed and the
     * affecting chunk is claimed by another owner (not of the claimer's party when partiesShare), or is
     * unclaimed and includeWilderness is set.
     */
    boolean onPosAffectedByAnotherPos(ServerLevel toLevel, ChunkPos to, ServerLevel fromLevel, ChunkPos from,
            boolean includeWilderness, boolean partiesShare, boolean alliesShare);
}
