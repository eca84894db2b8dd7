/*
 * Supplies ChestToChestJob with a NeoForge server by overriding boot, and adds one test of the
 * item capability a pipe shows to other mods. That test sets up with the inherited chests helper
 * at a, lays two T2 item conduits east of it and sets the first conduit's west side to EXTRACT. It
 * then asks the level for that face's item handler, as another mod would. A rolled-back insert and
 * a committed insert follow, and after 60 ticks only the committed 8 diamonds may be counted at
 * a.east(3).
 */
package dev.galranex.pipster.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dev.galranex.pipster.ChestToChestJob;
import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Jobs on a NeoForge server: pipes set up by a player, and another mod pushing into a pipe's port. */
class NeoForgeJobsTest extends ChestToChestJob {
    @Override
    protected TestServer boot(Path dir) {
        return TestServer.neoforge(dir);
    }

    @Test
    void anotherModPushesIntoAnExtractingPortThroughItsItemCapability() {
        try (TestServer ts = boot(dir)) {
            ServerLevel level = ts.level();
            BlockPos a = new BlockPos(0, 64, 0);
            chests(level, a, 0);
            // i runs from 1 to 2, so the conduits fill a.east(1) and a.east(2), the gap between a
            // and a.east(3), where the diamonds are counted.
            for (int i = 1; i <= 2; i++) {
                level.setBlock(a.east(i), PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T2).get().defaultBlockState(),
                        Block.UPDATE_ALL);
            }
            ((ConduitBlockEntity) level.getBlockEntity(a.east())).sideOrCreate(Direction.WEST.get3DDataValue())
                    .config.setMode(PortMode.EXTRACT);
            ts.tick(2);

            // The other mod's machine west of the pipe asks the level for the pipe's west face.
            ResourceHandler<ItemResource> port = level.getCapability(Capabilities.Item.BLOCK, a.east(), Direction.WEST);
            assertNotNull(port, "an extracting port takes pushes");
            ItemResource diamond = ItemResource.of(new ItemStack(Items.DIAMOND));
            try (Transaction tx = Transaction.openRoot()) {
                // All 5 are reported accepted; if they had stuck despite the rollback, the final
                // count would be 13 instead of 8.
                assertEquals(5, port.insert(0, diamond, 5, tx));
            } // not committed: rolled back
            try (Transaction tx = Transaction.openRoot()) {
                assertEquals(8, port.insert(0, diamond, 8, tx));
                // Only this commit makes the 8 diamonds stay.
                tx.commit();
            }
            // 60 ticks is the time allowed for the 8 diamonds to pass through both conduits to
            // a.east(3).
            ts.tick(60);
            assertEquals(8, count(level, a.east(3), Items.DIAMOND));
        }
    }
}
