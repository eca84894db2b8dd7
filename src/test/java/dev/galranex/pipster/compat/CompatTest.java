/*
 * Shared checks that each run on a server booted by a subclass for its loader: conduits at the
 * edge of an FTB claim, and the permission node behind the pipster command. boot supplies the
 * server, and grantCommand gives one player the command node in that loader's own way. Every test
 * opens the server in try-with-resources, so it is closed even when an assertion fails. The claim
 * test places conduits on both sides of a claimed chunk's border and checks whether their networks
 * merge as team membership changes.
 */
package dev.galranex.pipster.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.transport.TransportService;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Claims (FTB Chunks + FTB Teams) and the permission backend, on one loader's running server. */
abstract class CompatTest {
    @TempDir
    Path dir;

    /**
     * Returns a running server rooted in the per-test temp directory; the caller closes it.
     */
    abstract TestServer boot(Path dir);

    /**
     * Must give this player the pipster.command permission through the loader's own permission
     * backend.
     */
    abstract void grantCommand(ServerPlayer player);

    @Test
    void conduitJoinsClaimOnlyOnceOwnerIsInClaimingTeam() {
        try (TestServer ts = boot(dir)) {
            ServerPlayer member = ts.player("member", false);
            ServerPlayer outsider = ts.player("outsider", false);
            FTBTeamsAPI.api().getManager().join("red", member.getUUID());
            // x 15 is the last block column of chunk 0, and east() gives x 16, the first column of
            // chunk 1, so the two conduits touch across the chunk border.
            BlockPos outside = new BlockPos(15, 64, 0);   // chunk (0, 0), unclaimed
            BlockPos inside = outside.east();             // chunk (1, 0), claimed by red
            FTBChunksAPI.api().getManager().claim(new ChunkDimPos(ts.level(), inside), "red");

            // Both conduits are placed through their player's item use rather than set directly,
            // so the placing player is part of each placement.
            ConduitBlockEntity claimed = place(ts, member, inside);
            ConduitBlockEntity foreign = place(ts, outsider, outside);
            ts.tick(5);
            // Separate networks show that the claim border blocks the link while the outsider is
            // not on team red.
            assertNotSame(claimed.node().network(), foreign.node().network(), "outsider's conduit links into the claim");

            FTBTeamsAPI.api().getManager().join("red", outsider.getUUID());
            // 620 is past one 600-tick recheck with some margin, so the outsider's new membership
            // must be picked up by then.
            ts.tick(620);   // claims are rechecked every 600 ticks
            assertSame(claimed.node().network(), foreign.node().network(), "team member's conduit stays out of the claim");
        }
    }

    @Test
    void pipsterCommandFollowsPermissionNode() {
        try (TestServer ts = boot(dir)) {
            // A public item channel under a random owner gives the list command something to list.
            TransportService.get().channels().create(java.util.UUID.randomUUID(), ResourceKind.ITEM, "c", Visibility.PUBLIC);
            ServerPlayer granted = ts.player("granted", false);
            ServerPlayer plain = ts.player("plain", false);
            grantCommand(granted);
            // The expected results, 1 for the granted player and 0 for the plain one, show that
            // the node alone decides whether the command runs.
            assertEquals(1, ts.server.getCommands().performCommand(CommandSourceStack.forPlayer(granted), "pipster channels list"));
            assertEquals(0, ts.server.getCommands().performCommand(CommandSourceStack.forPlayer(plain), "pipster channels list"));
        }
    }

    /** The player places an item T1 conduit standing on stone, as a right click with the block item. */
    private static ConduitBlockEntity place(TestServer ts, ServerPlayer player, BlockPos pos) {
        // Stone goes below pos so the click has a solid block to hit; the hit is the stone's top
        // face, and the item places the conduit one block up, at pos.
        ts.level().setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        ItemStack stack = new ItemStack(PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().asItem());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false);
        stack.getItem().useOn(new UseOnContext(ts.level(), player, InteractionHand.MAIN_HAND, stack, hit));
        // If the placement was refused, this yields null or throws ClassCastException instead of
        // returning a conduit.
        return (ConduitBlockEntity) ts.level().getBlockEntity(pos);
    }
}
