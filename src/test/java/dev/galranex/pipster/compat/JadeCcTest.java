/*
 * Builds an item conduit beside a chest on a server booted by a subclass, then checks two
 * integrations against it. The first is the tooltip text that Jade produces for the conduit. The
 * second is a CC:Tweaked computer placed east of the conduit, driving its west port as a
 * peripheral. Both tests share conduitBesideChest for setup and close the server through
 * try-with-resources.
 */
package dev.galranex.pipster.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.shared.computer.Computer;

import dev.galranex.pipster.TestServer;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.port.RedstoneMode;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterBlocks;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import snownee.jade.Jade;

/** Jade's look at a conduit and a CC:Tweaked computer driving one, on one loader's running server. */
abstract class JadeCcTest {
    /**
     * Index of west in Minecraft's direction numbering, used wherever the conduit's ports are
     * addressed by an int side.
     */
    static final int WEST = Direction.WEST.get3DDataValue();

    @TempDir
    Path dir;

    abstract TestServer boot(Path dir);

    @Test
    void jadeShowsTheExtractingPortsModeAndStatus() {
        try (TestServer ts = boot(dir)) {
            ConduitBlockEntity be = conduitBesideChest(ts, PortMode.EXTRACT);
            // The ticks give the extracting port time to try the empty chest, so its status is set
            // before Jade looks.
            ts.tick(10);
            Jade.initClient(); // the client half (a dedicated server only registers the server data)
            List<String> lines = Jade.lookAt(ts.player("looker", false), be.getBlockPos());
            // A single line for the single configured port: west, in extract mode shown as Out,
            // with an empty chest as its source.
            assertEquals(List.of("West: Out, Source empty"), lines);
        }
    }

    @Test
    void computerSetsPortModeAndReportsBadSide() throws LuaException {
        try (TestServer ts = boot(dir)) {
            ConduitBlockEntity be = conduitBesideChest(ts, PortMode.INSERT);
            // COMPUTER mode puts the port under the computer's signal rather than power, so the
            // peripheral is the one in control.
            be.sideOrCreate(WEST).config.setRedstone(RedstoneMode.COMPUTER);
            ts.tick(5);
            // The computer sits east of the conduit and faces east, so its back side faces west
            // onto the conduit; that is why every call names the side back.
            Computer computer = new Computer(ts.level(), be.getBlockPos().east(), Direction.EAST);
            assertTrue(computer.getType("back").contains("pipster"), "peripheral types " + computer.getType("back"));
            // Side and mode go in as lowercase strings, and the change is then read back both from
            // the port config and from the table that getPort returns.
            computer.call("back", "setPortMode", "west", "extract");
            assertEquals(PortMode.EXTRACT, be.port(WEST).config().mode());
            assertEquals("extract", ((Map<?, ?>) computer.call("back", "getPort", "west")[0]).get("mode"));
            // An unknown side name raises a LuaException whose message lists the accepted names in
            // direction index order, from down to east.
            LuaException bad = assertThrows(LuaException.class, () -> computer.call("back", "getPort", "sideways"));
            assertEquals("unknown side 'sideways' (down, up, north, south, west, east)", bad.getMessage());
        }
    }

    /** An item T1 conduit with a chest on its west side, the west port in the given mode. */
    private static ConduitBlockEntity conduitBesideChest(TestServer ts, PortMode mode) {
        // The chest is at the origin column and the conduit one block east of it, which puts the
        // chest on the conduit's west side.
        BlockPos chest = new BlockPos(0, 64, 0);
        ts.level().setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ts.level().setBlockAndUpdate(chest.east(), PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T1).get().defaultBlockState());
        ConduitBlockEntity be = (ConduitBlockEntity) ts.level().getBlockEntity(chest.east());
        // Only the mode is set here; the port's other settings keep their defaults until a test
        // changes them.
        be.sideOrCreate(WEST).config.setMode(mode);
        return be;
    }
}
