// Stand-in for Minecraft's GameTestHelper: a test's view of its own area of the level (positions
// relative to the area's origin) and the test's schedule: per-tick checks, delayed steps, a
// success condition, succeed and fail.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameTestHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameTest");

    private record Delayed(long tick, Runnable task) {
    }

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> eachTick = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();
    private Runnable successCondition;
    private String lastConditionFailure;
    private long tick;
    private boolean succeeded;
    private String failure;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return new BlockPos(origin.getX() + relative.getX(), origin.getY() + relative.getY(),
                origin.getZ() + relative.getZ());
    }

    public BlockPos relativePos(BlockPos absolute) {
        return new BlockPos(absolute.getX() - origin.getX(), absolute.getY() - origin.getY(),
                absolute.getZ() - origin.getZ());
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    /** The block entity at the position, which must be of the given class. */
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(relative));
        if (be == null) {
            throw new GameTestAssertException("Expected a block entity at " + relative + ", found none");
        }
        if (!type.isInstance(be)) {
            throw new GameTestAssertException("Expected a " + type.getSimpleName() + " at " + relative
                    + ", found " + be.getClass().getSimpleName());
        }
        return type.cast(be);
    }

    /** Runs the check every tick from the next one on; a throw fails the test. */
    public void onEachTick(Runnable check) {
        eachTick.add(check);
    }

    /** Runs the step once {@code ticks} ticks from now; a throw fails the test. */
    public void runAfterDelay(long ticks, Runnable step) {
        delayed.add(new Delayed(tick + ticks, step));
    }

    /** Succeeds the test on the first tick the condition runs without a failed check. */
    public void succeedWhen(Runnable condition) {
        successCondition = condition;
    }

    public void succeed() {
        if (!isDone()) {
            succeeded = true;
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    // ---- driven by GameTestRunner ----

    long getTick() {
        return tick;
    }

    boolean isDone() {
        return succeeded || failure != null;
    }

    boolean hasSucceeded() {
        return succeeded;
    }

    String failure() {
        return failure;
    }

    String lastConditionFailure() {
        return lastConditionFailure;
    }

    void failWith(Throwable t) {
        if (isDone()) {
            return;
        }
        if (t instanceof GameTestAssertException) {
            failure = t.getMessage();
        } else {
            LOGGER.error("Game test threw", t);
            failure = String.valueOf(t);
        }
    }

    /** One test tick, after the server's tick: per-tick checks, due steps, the success condition. */
    void tick() {
        tick++;
        try {
            for (Runnable check : List.copyOf(eachTick)) {
                check.run();
                if (isDone()) {
                    return;
                }
            }
            while (!isDone()) {
                Delayed due = null;
                for (Delayed d : delayed) {
                    if (d.tick() <= tick && (due == null || d.tick() < due.tick())) {
                        due = d;
                    }
                }
                if (due == null) {
                    break;
                }
                delayed.remove(due);
                due.task().run();
            }
        } catch (Throwable t) {
            failWith(t);
            return;
        }
        if (!isDone() && successCondition != null) {
            try {
                successCondition.run();
                succeed();
            } catch (GameTestAssertException e) {
                lastConditionFailure = e.getMessage();
            } catch (Throwable t) {
                failWith(t);
            }
        }
    }
}
