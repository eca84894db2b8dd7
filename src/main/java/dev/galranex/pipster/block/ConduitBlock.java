/*
 * Defines a conduit block for one resource kind and tier, whose state holds six per-side arm flags
 * plus a waterlogged flag. The arms are packed into a 6-bit mask, one bit per direction's 3D data
 * value, and that mask picks one of the shapes that ConduitShapes builds ahead of time. Arms are
 * set once, at placement, from neighbouring conduits. After that, neighbour updates are passed to
 * the ConduitBlockEntity on the server, and the placing player is stored as its owner.
 */
package dev.galranex.pipster.block;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.tier.Tier;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ConduitBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {

    public static final Map<Direction, BooleanProperty> ARMS = PipeBlock.PROPERTY_BY_DIRECTION;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final ResourceKind kind;
    private final Tier tier;

    public ConduitBlock(ResourceKind kind, Tier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
        // Every arm starts false, so a fresh state has mask 0 until placement sets arms.
        BlockState s = stateDefinition.any().setValue(WATERLOGGED, false);
        for (BooleanProperty p : ARMS.values()) {
            s = s.setValue(p, false);
        }
        registerDefaultState(s);
    }

    public ResourceKind kind() {
        return kind;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // There is one boolean per side, keyed by Direction, so mask and withMask can look up each
        // side's property directly.
        builder.add(ARMS.values().toArray(new BooleanProperty[0]));
        builder.add(WATERLOGGED);
    }

    /** bitmask of joined sides: bit = Direction 3D data value */
    public static int mask(BlockState state) {
        // For example, with north (value 2) and east (value 5) joined, the mask is 4 | 32 = 36.
        int m = 0;
        for (Direction d : Direction.values()) {
            if (state.getValue(ARMS.get(d))) m |= 1 << d.get3DDataValue();
        }
        return m;
    }

    /**
     * This is the inverse of mask. Every side is written, so a clear bit removes an existing arm,
     * and bits above 5 have no effect.
     */
    public static BlockState withMask(BlockState state, int mask) {
        for (Direction d : Direction.values()) {
            state = state.setValue(ARMS.get(d), (mask & (1 << d.get3DDataValue())) != 0);
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        // Only the still-water fluid type counts here, because flowing water is a separate fluid
        // type.
        BlockState s = defaultBlockState().setValue(WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER);
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            // A side joins only if the neighbour is a conduit of the same kind (tier is not
            // compared) and its block entity allows an arm on the side facing back here. Only this
            // state changes; the neighbour's state is left as it is.
            if (level.getBlockState(n).getBlock() instanceof ConduitBlock cb && cb.kind == kind
                    && level.getBlockEntity(n) instanceof ConduitBlockEntity be
                    && be.armAllowed(d.getOpposite())) {
                s = s.setValue(ARMS.get(d), true);
            }
        }
        return s;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Energy conduits get the thinner cable shapes, and every other kind gets the pipe shapes.
        return ConduitShapes.get(kind, mask(state));
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged conduit reports still water, which is what keeps the water in place.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction dir, BlockPos neighborPos, BlockState neighbor, RandomSource random) {
        // The arms are never recomputed here, and the state is returned unchanged. The only effect
        // is scheduling a water tick so that the contained water can spread.
        if (state.getValue(WATERLOGGED)) {
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return state;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   Orientation orientation, boolean moved) {
        super.neighborChanged(state, level, pos, block, orientation, moved);
        // Only the server notifies the block entity, and it passes a null argument.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ConduitBlockEntity be) {
            be.onNeighborChanged(null);
        }
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs never plan a path through a conduit, whatever its shape.
        return false;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ConduitBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // An owner is recorded only on the server, and only when the placer is a player.
        if (!level.isClientSide() && placer instanceof Player p
                && level.getBlockEntity(pos) instanceof ConduitBlockEntity be) {
            be.setOwner(p.getUUID());
        }
    }
}
