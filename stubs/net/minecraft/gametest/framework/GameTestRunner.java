// Stand-in for Minecraft's game test runner: runs each test in its own cleared area of the
// overworld, ticking the server until the test succeeds, fails or runs out of ticks; prints one
// line a test and a closing count.
package net.minecraft.gametest.framework;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class GameTestRunner {
    /** A test: its name, its tick budget and its body. */
    public record Case(String name, int maxTicks, Consumer<GameTestHelper> body) {
    }

    private static final int AREA = 16;
    private static final int SPACING = 64;
    private static final int COLUMNS = 8;
    private static final int BASE_X = 1024;
    private static final int BASE_Y = 64;
    private static final int BASE_Z = 1024;

    private GameTestRunner() {
    }

    /** Runs the tests one after another on a started server; returns the number that failed. */
    public static int runAll(MinecraftServer server, List<Case> cases) {
        if (server.overworld() == null) {
            server.start();
        }
        ServerLevel level = server.overworld();
        int passed = 0;
        int failed = 0;
        for (int i = 0; i < cases.size(); i++) {
            Case c = cases.get(i);
            BlockPos origin = new BlockPos(BASE_X + (i % COLUMNS) * SPACING, BASE_Y, BASE_Z + (i / COLUMNS) * SPACING);
            clearArea(level, origin);
            GameTestHelper helper = new GameTestHelper(level, origin);
            try {
                c.body().accept(helper);
            } catch (Throwable t) {
                helper.failWith(t);
            }
            while (!helper.isDone() && helper.getTick() < c.maxTicks()) {
                server.tickServer();
                helper.tick();
            }
            if (helper.hasSucceeded()) {
                passed++;
                System.out.println("PASS " + c.name());
            } else {
                failed++;
                String reason = helper.failure();
                if (reason == null) {
                    reason = "timed out after " + c.maxTicks() + " ticks"
                            + (helper.lastConditionFailure() == null ? "" : " (" + helper.lastConditionFailure() + ")");
                }
                System.out.println("FAIL " + c.name() + ": " + reason);
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        return failed;
    }

    private static void clearArea(ServerLevel level, BlockPos origin) {
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = 0; x < AREA; x++) {
            for (int y = 0; y < AREA; y++) {
                for (int z = 0; z < AREA; z++) {
                    BlockPos p = new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    if (!level.getBlockState(p).isAir()) {
                        level.setBlock(p, air, Block.UPDATE_ALL);
                    }
                }
            }
        }
    }
}
