// Stand-in for Minecraft's Level: stores block states and block entities sparsely by packed position,
// runs placement/removal hooks, neighbour and shape updates, tickers, scheduled ticks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * Unlike Minecraft's Level, nothing is split into chunks and there is no lighting, heightmap or
 * client sync. Block changes, neighbour calls, shape updates and scheduled ticks all run inline on
 * the calling thread.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    /**
     * Every dimension here uses the overworld height range, including NETHER and END. Vanilla
     * takes the range from the dimension type, so the nether spans 0..255 there.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    private static final int WORLD_BORDER = 29_999_984;
    /** Neighbour and shape updates go out in this order. */
    private static final Direction[] UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};

    /** NeoForge's block capability lookup; set by the NeoForge stand-in, null without NeoForge. */
    public static CapabilityHook CAPABILITIES;

    public interface CapabilityHook {
        <T, C> T getCapability(Level level, BlockCapability<T, C> capability, BlockPos pos, C context);

        void invalidate(Level level, BlockPos pos);
    }

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** Non-air block states by packed position. */
    protected final Map<Long, BlockState> states = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Long, Ticking<?>> tickers = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> scheduled = new PriorityQueue<>();
    private final Set<TickKey> scheduledKeys = new HashSet<>();
    private long tickSequence;
    protected long gameTime;
    protected final RandomSource random = RandomSource.create();

    private record Ticking<T extends BlockEntity>(T blockEntity, BlockEntityTicker<T> ticker) {
        void tick(Level level) {
            ticker.tick(level, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
        }
    }

    private record TickKey(long pos, Object type) {}

    private record ScheduledTick(TickKey key, long due, long seq) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick o) {
            return due != o.due ? Long.compare(due, o.due) : Long.compare(seq, o.seq);
        }
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")),
                Identifier.withDefaultNamespace(name));
    }

    // ---- positions ----

    /** Packs x (26 bits), z (26 bits) and y (12 bits) into one long. */
    protected static long pack(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    protected static long pack(BlockPos pos) {
        return pack(pos.getX(), pos.getY(), pos.getZ());
    }

    protected static BlockPos unpack(long key) {
        return new BlockPos((int) (key >> 38), (int) (key << 52 >> 52), (int) (key << 26 >> 38));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public abstract MinecraftServer getServer();

    @Override
    public abstract RegistryAccess registryAccess();

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_Y || pos.getY() > MAX_Y;
    }

    /** Every chunk inside the world border is loaded here; positions outside build height are not. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && insideBorder(pos);
    }

    private static boolean insideBorder(BlockPos pos) {
        return Math.abs(pos.getX()) < WORLD_BORDER && Math.abs(pos.getZ()) < WORLD_BORDER;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = states.get(pack(pos));
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pack(pos));
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, Block.UPDATE_LIMIT);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Replaces the state at pos. When the block changes, the old block entity gets its removal side
     * effects and is removed, the old block its removal hook; the new state gets onPlace and, for an
     * EntityBlock, a new block entity. Then neighbours are told (UPDATE_NEIGHBORS) and their shapes
     * updated (unless UPDATE_KNOWN_SHAPE).
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        // Only UPDATE_NEIGHBORS, UPDATE_KNOWN_SHAPE, UPDATE_SUPPRESS_DROPS, UPDATE_MOVE_BY_PISTON,
        // UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS and UPDATE_SKIP_ON_PLACE are read. UPDATE_CLIENTS,
        // UPDATE_INVISIBLE and UPDATE_IMMEDIATE have no effect, whereas vanilla uses them for
        // client sync and re-rendering.
        if (isOutsideBuildHeight(pos) || !insideBorder(pos)) return false;
        pos = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        long key = pack(pos);
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean blockChanged = !old.is(state.getBlock());
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (blockChanged && old.hasBlockEntity() && !clientSide
                && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) {
            BlockEntity oldBe = getBlockEntity(pos);
            if (oldBe != null) oldBe.preRemoveSideEffects(pos, old);
        }
        if (state.isAir()) states.remove(key);
        else states.put(key, state);
        if (blockChanged && old.hasBlockEntity()) removeBlockEntity(pos);
        if (blockChanged && !old.isAir() && this instanceof ServerLevel sl) old.affectNeighborsAfterRemoval(sl, pos, moved);
        if (!clientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity() && getBlockState(pos) == state) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
                bindTicker(be);
            }
        }
        if (blockChanged) invalidateCapabilities(pos);
        if (getBlockState(pos) != state) return true;
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursion > 0) {
            // Vanilla also sends indirect (diagonal) shape updates for both the old and the new
            // state; those are not sent here.
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursion - 1);
        }
        return true;
    }

    /** Lets each neighbour react to the state now at pos (updateShape), replacing its state if it changes. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursion) {
        for (Direction d : UPDATE_ORDER) {
            BlockPos np = pos.relative(d);
            BlockState ns = getBlockState(np);
            BlockState updated = ns.updateShape(this, this, np, d.getOpposite(), pos, state, random);
            if (updated == ns) continue;
            if (updated.isAir()) {
                if (!clientSide) destroyBlock(np, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursion);
            } else {
                setBlock(np, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursion);
            }
        }
    }

    /** Calls neighborChanged on the six neighbours of pos. */
    public void updateNeighborsAt(BlockPos pos, Block from) {
        // Each call runs at once and recursively. There is no queue and no chained-update depth
        // limit like the ones in vanilla's neighbour updater.
        for (Direction d : UPDATE_ORDER) neighborChanged(pos.relative(d), from, null);
    }

    public void neighborChanged(BlockPos pos, Block from, Orientation orientation) {
        if (clientSide) return;
        getBlockState(pos).handleNeighborChanged(this, pos, from, orientation, false);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        return destroyBlock(pos, drop, breaker, Block.UPDATE_LIMIT);
    }

    /** Breaks the block: rolls its loot (with its block entity) when drop is set, leaves its fluid behind. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursion) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (drop) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, ItemStack.EMPTY);
        }
        // Vanilla also sends the break particles and sound level event and a block-destroy game
        // event; neither happens here.
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursion);
    }

    // ---- block entities ----

    /** Adds a block entity where its block already stands; it joins the level and gets its ticker. */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (isOutsideBuildHeight(pos) || !getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pack(pos), be);
        if (old != null && old != be) old.setRemoved();
        bindTicker(be);
        invalidateCapabilities(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        long key = pack(pos);
        BlockEntity be = blockEntities.remove(key);
        tickers.remove(key);
        if (be != null) {
            be.setRemoved();
            invalidateCapabilities(pos);
        }
    }

    private <T extends BlockEntity> void bindTicker(T be) {
        long key = pack(be.getBlockPos());
        BlockState state = be.getBlockState();
        @SuppressWarnings("unchecked")
        BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock eb
                ? eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.getType()) : null;
        if (ticker == null) tickers.remove(key);
        else tickers.put(key, new Ticking<>(be, ticker));
    }

    protected void tickBlockEntities() {
        for (Ticking<?> t : new ArrayList<>(tickers.values())) {
            if (!t.blockEntity().isRemoved() && t.blockEntity().getLevel() == this) t.tick(this);
        }
    }

    // ---- scheduled ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // No priority can be given, so ticks due at the same time run only in scheduling order.
        // Vanilla first orders them by tick priority.
        schedule(pos, block, delay);
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        schedule(pos, fluid, delay);
    }

    private void schedule(BlockPos pos, Object type, int delay) {
        TickKey key = new TickKey(pack(pos), type);
        if (scheduledKeys.add(key)) scheduled.add(new ScheduledTick(key, gameTime + Math.max(0, delay), tickSequence++));
    }

    /** Runs the due block ticks whose block is still in place. Fluids do not flow here, so fluid ticks only expire. */
    protected void runScheduledTicks() {
        while (!scheduled.isEmpty() && scheduled.peek().due() <= gameTime) {
            ScheduledTick t = scheduled.poll();
            scheduledKeys.remove(t.key());
            if (t.key().type() instanceof Block block && this instanceof ServerLevel sl) {
                BlockPos pos = unpack(t.key().pos());
                BlockState state = getBlockState(pos);
                if (state.is(block)) state.tick(sl, pos, random);
            }
        }
    }

    // ---- redstone ----

    public int getSignal(BlockPos pos, Direction dir) {
        // Only the block's own signal is returned. Vanilla also passes on the strongest direct
        // signal through a redstone-conducting block, so power through solid blocks is not seen
        // here.
        return getBlockState(pos).getSignal(this, pos, dir);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : UPDATE_ORDER) {
            if (getSignal(pos.relative(d), d) > 0) return true;
        }
        return false;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- interaction ----

    /** Whether an entity may change the block at pos: anywhere inside the world border. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        // Spawn protection is not checked here, unlike vanilla's ServerLevel.
        return insideBorder(pos);
    }

    /** Sounds are not played on the server stand-in. */
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- NeoForge capabilities ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return CAPABILITIES == null ? null : CAPABILITIES.getCapability(this, capability, pos, context);
    }

    public void invalidateCapabilities(BlockPos pos) {
        if (CAPABILITIES != null) CAPABILITIES.invalidate(this, pos);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
