// Stand-in for Minecraft's BlockPlaceContext: where a placed block goes -- the clicked block when it
// is replaceable (air or liquid), otherwise the neighbour on the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Decides once, when built, whether the block goes into the clicked block or into its neighbour on
 * the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        this.replaceClicked = replaceable(level.getBlockState(hit.getBlockPos()));
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean replacingClickedOnBlock() {
        return replaceClicked;
    }

    public boolean canPlace() {
        return replaceClicked || replaceable(getLevel().getBlockState(getClickedPos()));
    }

    /**
     * Only air and liquids count as replaceable in this stub, whereas the game asks the block
     * state whether it can be replaced, which also lets blocks such as grass or snow layers be
     * placed over.
     */
    private static boolean replaceable(BlockState state) {
        return state.isAir() || state.getBlock() instanceof LiquidBlock;
    }

    public Direction getNearestLookingDirection() {
        Player player = getPlayer();
        if (player == null) return Direction.NORTH;
        float yaw = player.getYRot() * ((float) Math.PI / 180F);
        float pitch = player.getXRot() * ((float) Math.PI / 180F);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(pitch);
        double z = Math.cos(yaw) * Math.cos(pitch);
        return Direction.getApproximateNearest(x, y, z);
    }
}
