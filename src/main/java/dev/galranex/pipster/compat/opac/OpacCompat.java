/*
 * Connects Open Parties and Claims to the mod's claim and team checks. init registers two
 * predicates: denies, which asks the chunk protection of the level's server whether one position's
 * chunk is affected by another's, and sameParty, which compares the parties of two players. Both
 * reach the claims API through a server instance, so they only work once a server is running.
 */
package dev.galranex.pipster.compat.opac;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.core.tesseract.Teams;
import dev.galranex.pipster.integration.ClaimGuard;
import dev.galranex.pipster.transport.TransportService;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;
import xaero.pac.common.server.parties.party.api.IPartyManagerAPI;
import xaero.pac.common.server.parties.party.api.IServerPartyAPI;

/**
 * Open Parties and Claims integration: registers a claim guard based on OPAC chunk protection
 * and team sharing based on OPAC parties.
 */
public final class OpacCompat {
    private OpacCompat() {
    }

    /**
     * Registers the claim guard and team predicate under display names, then logs that party
     * sharing is active.
     */
    public static void init() {
        ClaimGuard.register("Open Parties and Claims", OpacCompat::denies);
        Teams.register("Open Parties and Claims parties", OpacCompat::sameParty);
        Pipster.LOGGER.info("Pipster team sharing: Open Parties and Claims parties active");
    }

    /**
     * Returns true only when both players belong to a party and the two party ids are equal.
     */
    static boolean sameParty(UUID a, UUID b) {
        TransportService service = TransportService.get();
        // Without a running transport service there is no server to query, so no two players count
        // as sharing a party.
        if (service == null) {
            return false;
        }
        IPartyManagerAPI parties = OpenPACServerAPI.get(service.server()).getPartyManager();
        IServerPartyAPI pa = parties.getPartyByMember(a);
        IServerPartyAPI pb = parties.getPartyByMember(b);
        return pa != null && pb != null && pa.getId().equals(pb.getId());
    }

    static boolean denies(ServerLevel level, UUID actor, BlockPos from, BlockPos to) {
        IChunkProtectionAPI protection =
                OpenPACServerAPI.get(level.getServer()).getChunkProtection();
        // The chunk containing to is checked as affected by the chunk containing from, both in the
        // same level.
        return protection.onPosAffectedByAnotherPos(
                level, ChunkPos.containing(to), level, ChunkPos.containing(from),
                true, true, false);
    }
}
