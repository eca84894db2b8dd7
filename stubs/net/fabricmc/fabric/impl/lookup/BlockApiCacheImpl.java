// Stand-in for Fabric API Lookup's BlockApiCache implementation: asks the lookup afresh on every query, so it never
// goes stale when the block or block entity at the position changes.
package net.fabricmc.fabric.impl.lookup;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiCache;
import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockApiCacheImpl<A, C> implements BlockApiCache<A, C> {
    private final BlockApiLookup<A, C> lookup;
    private final ServerLevel level;
    private final BlockPos pos;

    public BlockApiCacheImpl(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos) {
        this.lookup = lookup;
        this.level = level;
        this.pos = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public A find(BlockState state, C context) {
        return lookup.find(level, pos, state, null, context);
    }

    @Override
    public BlockEntity getBlockEntity() {
        return level.getBlockEntity(pos);
    }

    @Override
    public BlockApiLookup<A, C> getLookup() {
        return lookup;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public BlockPos getPos() {
        return pos;
    }
}
