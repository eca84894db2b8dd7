// Stand-in for Fabric API Lookup's BlockApiLookup: finds an API instance (of class A, queried with context C) for
// a block in a level, from providers registered per block, per block entity type, or as fallbacks.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.function.BiFunction;

import net.fabricmc.fabric.impl.lookup.BlockApiLookupImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BlockApiLookup<A, C> {
    /** The one lookup for this id; asking again with the same id and classes gives the same instance. */
    static <A, C> BlockApiLookup<A, C> get(Identifier lookupId, Class<A> apiClass, Class<C> contextClass) {
        return BlockApiLookupImpl.get(lookupId, apiClass, contextClass);
    }

    @Nullable
    default A find(Level level, BlockPos pos, C context) {
        return find(level, pos, null, null, context);
    }

    /** state and blockEntity may be null, they are then read from the level. */
    @Nullable
    A find(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context);

    void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks);

    <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, A> provider,
                                                       BlockEntityType<T> blockEntityType);

    void registerForBlockEntities(BlockEntityApiProvider<A, C> provider, BlockEntityType<?>... blockEntityTypes);

    void registerFallback(BlockApiProvider<A, C> fallbackProvider);

    @FunctionalInterface
    interface BlockApiProvider<A, C> {
        @Nullable
        A find(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }

    @FunctionalInterface
    interface BlockEntityApiProvider<A, C> {
        @Nullable
        A find(BlockEntity blockEntity, C context);
    }
}
