// Stand-in for Fabric API Lookup's BlockApiCache: a lookup bound to one position of a server level.
package net.fabricmc.fabric.api.lookup.v1.block;

import net.fabricmc.fabric.impl.lookup.BlockApiCacheImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BlockApiCache<A, C> {
    static <A, C> BlockApiCache<A, C> create(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos) {
        return new BlockApiCacheImpl<>(lookup, level, pos);
    }

    @Nullable
    A find(@Nullable BlockState state, C context);

    @Nullable
    default A find(C context) {
        return find(null, context);
    }

    @Nullable
    BlockEntity getBlockEntity();

    BlockApiLookup<A, C> getLookup();

    ServerLevel getLevel();

    BlockPos getPos();
}
