package dev.galranex.pipster.compat.ftbchunks;

import dev.galranex.pipster.integration.ClaimGuard;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Teaches Pipster's pipes to respect FTB Chunks protection: a link that ends
 * inside a chunk claimed by a team the owner is neither a member nor an ally
 * of is denied, unless it starts inside a chunk of that same team.
 */
public final class FtbChunksCompat {
    private FtbChunksCompat() {}

    public static void init() {
        ClaimGuard.register("FTB Chunks", FtbChunksCompat::denies);
    }

    /**
     * Returns true to block the link for owner.
     */
    static boolean denies(ServerLevel level, UUID owner, BlockPos from, BlockPos to) {
        // Until the claim manager has loaded, every link is allowed.
        if (!FTBChunksAPI.api().isManagerLoaded()) return false;
        ClaimedChunkManager manager = FTBChunksAPI.api().getManager();
        ClaimedChunk chunk = manager.getChunk(new ChunkDimPos(level, to));
        // Unclaimed destination is never protected.
        if (chunk == null) return false;
        // Owners with bypass protection may link into any claim.
        if (manager.getBypassProtection(owner)) return false;
        ChunkTeamData team = chunk.getTeamData();
        if (team.isTeamMember(owner) || team.isAlly(owner)) return false;
        // Links staying within the same team's claim are allowed.
        ClaimedChunk source = manager.getChunk(new ChunkDimPos(level, from));
        // Team data is compared by reference, so the source chunk must be claimed by the very same
        // team; an unclaimed source is denied.
        return source == null || source.getTeamData() != team;
    }
}
