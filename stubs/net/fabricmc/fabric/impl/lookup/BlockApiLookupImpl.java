// Stand-in for Fabric API Lookup's block lookup implementation: providers keyed by block and block entity type.
package net.fabricmc.fabric.impl.lookup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Block entity providers are kept in their own map, keyed by type, so one block can have both a
 * block provider and a block entity provider, and find tries them in that order; Fabric API
 * instead files a block entity provider under each block of its type in the one block map, where a
 * second provider for the same block is dropped with a warning.
 */
public final class BlockApiLookupImpl<A, C> implements BlockApiLookup<A, C> {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-api-lookup-api-v1");
    private static final Map<Identifier, BlockApiLookupImpl<?, ?>> LOOKUPS = new ConcurrentHashMap<>();

    private final Identifier id;
    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final Map<Block, BlockApiProvider<A, C>> blockProviders = new ConcurrentHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityApiProvider<A, C>> blockEntityProviders = new ConcurrentHashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new CopyOnWriteArrayList<>();

    private BlockApiLookupImpl(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        this.id = id;
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static <A, C> BlockApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        BlockApiLookupImpl<?, ?> lookup = LOOKUPS.computeIfAbsent(id, i -> new BlockApiLookupImpl<>(i, apiClass, contextClass));
        if (lookup.apiClass != apiClass || lookup.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " already exists with api " + lookup.apiClass.getName()
                    + " and context " + lookup.contextClass.getName());
        }
        return (BlockApiLookup<A, C>) lookup;
    }

    @Override
    public A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        BlockApiProvider<A, C> byBlock = blockProviders.get(state.getBlock());
        if (byBlock != null) {
            A api = byBlock.find(level, pos, state, blockEntity, context);
            if (api != null) return api;
        }
        if (blockEntity != null) {
            BlockEntityApiProvider<A, C> byType = blockEntityProviders.get(blockEntity.getType());
            if (byType != null) {
                A api = byType.find(blockEntity, context);
                if (api != null) return api;
            }
        }
        for (BlockApiProvider<A, C> fallback : fallbacks) {
            A api = fallback.find(level, pos, state, blockEntity, context);
            if (api != null) return api;
        }
        return null;
    }

    @Override
    public void registerForBlocks(BlockApiProvider<A, C> provider, Block... blocks) {
        // An empty blocks array registers nothing in this stub, whereas Fabric API throws
        // IllegalArgumentException.
        for (Block block : blocks) {
            if (blockProviders.putIfAbsent(block, provider) != null) {
                LOGGER.warn("Duplicate {} provider for block {}, keeping the first", id, block);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, A> provider,
                                                              BlockEntityType<T> type) {
        registerForBlockEntities((be, context) -> provider.apply((T) be, context), type);
    }

    @Override
    public void registerForBlockEntities(BlockEntityApiProvider<A, C> provider, BlockEntityType<?>... types) {
        // An empty types array registers nothing here, whereas Fabric API throws
        // IllegalArgumentException.
        for (BlockEntityType<?> type : types) {
            if (blockEntityProviders.putIfAbsent(type, provider) != null) {
                LOGGER.warn("Duplicate {} provider for block entity type {}, keeping the first", id, type);
            }
        }
    }

    @Override
    public void registerFallback(BlockApiProvider<A, C> fallbackProvider) {
        fallbacks.add(fallbackProvider);
    }
}
