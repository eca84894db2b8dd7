// Stand-in for Fabric Transfer API's vanilla cauldron storage: 0..3 bottles of water (27000 droplets a level) by
// whole levels; written to the level at once, undone on abort, announced by a block update on the outer commit.
package net.fabricmc.fabric.impl.transfer.fluid;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidConstants;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class CauldronStorage extends SnapshotParticipant<BlockState> implements SingleSlotStorage<FluidVariant> {
    /** Weak values: a storage holds its level, so a strong value would keep the key alive. */
    private static final Map<Level, Map<Long, WeakReference<CauldronStorage>>> STORAGES = new WeakHashMap<>();
    private static final int MAX_LEVEL = 3;
    private static final long PER_LEVEL = FluidConstants.BOTTLE;
    /** Writes inside a transaction: no neighbour or shape updates. */
    private static final int QUIET = Block.UPDATE_KNOWN_SHAPE;

    private final Level level;
    private final BlockPos pos;
    /** The state before the running outer transaction first changed this cauldron; null when untouched. */
    private BlockState beforeOuter;

    private CauldronStorage(Level level, BlockPos pos) {
        this.level = level;
        this.pos = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
    }

    public static CauldronStorage get(Level level, BlockPos pos) {
        synchronized (STORAGES) {
            Map<Long, WeakReference<CauldronStorage>> byPos = STORAGES.computeIfAbsent(level, l -> new HashMap<>());
            WeakReference<CauldronStorage> ref = byPos.get(pos.asLong());
            CauldronStorage storage = ref == null ? null : ref.get();
            if (storage == null) {
                storage = new CauldronStorage(level, pos);
                byPos.put(pos.asLong(), new WeakReference<>(storage));
            }
            return storage;
        }
    }

    private BlockState state() {
        return level.getBlockState(pos);
    }

    private int levels() {
        BlockState state = state();
        return state.is(Blocks.WATER_CAULDRON) ? state.getValue(LayeredCauldronBlock.LEVEL) : 0;
    }

    private static boolean isWater(FluidVariant resource) {
        return resource.isOf(Fluids.WATER) && resource.getComponentsPatch().isEmpty();
    }

    private static void check(FluidVariant resource, long amount) {
        if (resource.isBlank()) throw new IllegalArgumentException("Blank fluid variant");
        if (amount < 0) throw new IllegalArgumentException("Negative amount " + amount);
    }

    @Override
    public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        check(resource, maxAmount);
        BlockState state = state();
        // Only water is taken, while Fabric's cauldron storage also handles lava cauldrons holding
        // one bucket through its registered cauldron contents; here a lava cauldron refuses every
        // insert, reads as empty and gives nothing on extract.
        if (!isWater(resource) || !(state.is(Blocks.CAULDRON) || state.is(Blocks.WATER_CAULDRON))) return 0;
        int current = levels();
        int added = (int) Math.min(MAX_LEVEL - current, maxAmount / PER_LEVEL);
        if (added <= 0) return 0;
        setLevels(current + added, transaction);
        return added * PER_LEVEL;
    }

    @Override
    public long extract(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        check(resource, maxAmount);
        if (!isWater(resource)) return 0;
        int current = levels();
        int taken = (int) Math.min(current, maxAmount / PER_LEVEL);
        if (taken <= 0) return 0;
        setLevels(current - taken, transaction);
        return taken * PER_LEVEL;
    }

    private void setLevels(int levels, TransactionContext transaction) {
        updateSnapshots(transaction);
        BlockState next = levels == 0 ? Blocks.CAULDRON.defaultBlockState()
                : Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, levels);
        level.setBlock(pos, next, QUIET);
    }

    @Override
    public void updateSnapshots(TransactionContext transaction) {
        if (beforeOuter == null) {
            beforeOuter = state();
            transaction.addOuterCloseCallback(result -> {
                BlockState before = beforeOuter;
                beforeOuter = null;
                BlockState now = state();
                if (result.wasCommitted() && now != before) {
                    // Replay the net change as one ordinary block update.
                    level.setBlock(pos, before, QUIET);
                    level.setBlock(pos, now, Block.UPDATE_ALL);
                }
            });
        }
        super.updateSnapshots(transaction);
    }

    @Override
    protected BlockState createSnapshot() {
        return state();
    }

    @Override
    protected void readSnapshot(BlockState snapshot) {
        level.setBlock(pos, snapshot, QUIET);
    }

    @Override
    public boolean isResourceBlank() {
        return levels() == 0;
    }

    @Override
    public FluidVariant getResource() {
        return levels() == 0 ? FluidVariant.blank() : FluidVariant.of(Fluids.WATER);
    }

    @Override
    public long getAmount() {
        return levels() * PER_LEVEL;
    }

    @Override
    public long getCapacity() {
        return MAX_LEVEL * PER_LEVEL;
    }

    @Override
    public String toString() {
        return "CauldronStorage[" + pos + "]";
    }
}
