/*
 * Ties a tiered block to a TesseractBlockEntity: a bare-hand click on the server opens
 * TesseractMenu for that entity, placing records the placing player's UUID, and both placement and
 * neighbour changes push the current redstone state to the entity's member. The state comes from
 * hasNeighborSignal and is written to all six sides of every resource kind, so every side carries
 * the same powered flag rather than a per-face signal. updatePower does nothing on the client or
 * before the entity has a member.
 */
package dev.galranex.pipster.block;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.tesseract.TesseractMember;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.menu.TesseractMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

/** Tesseract block of a given tier; its sides link to channels through its block entity. */
public class TesseractBlock extends Block implements EntityBlock {

    /**
     * The tier is fixed at construction and only handed out through tier(); the block itself does
     * not read it.
     */
    private final Tier tier;

    public TesseractBlock(Tier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TesseractBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client returns SUCCESS without opening anything, because the menu is opened only on
        // the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof TesseractBlockEntity be) {
            TesseractMenu.open(sp, be);
        }
        // CONSUME is returned even when no menu opened, for example when the block entity is
        // missing, so the click still counts as handled.
        return InteractionResult.CONSUME;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // As with conduits, only a player placing the block on the server is recorded.
        if (!level.isClientSide() && placer instanceof Player p
                && level.getBlockEntity(pos) instanceof TesseractBlockEntity be) {
            be.setPlacer(p.getUUID());
        }
        // Power is also pushed on placement, so a block placed next to an already-powered source
        // starts powered without waiting for a neighbour update.
        updatePower(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   Orientation orientation, boolean moved) {
        super.neighborChanged(state, level, pos, block, orientation, moved);
        updatePower(level, pos);
    }

    /** Tells every side whether the block is powered, as conduits tell their ports. */
    private static void updatePower(Level level, BlockPos pos) {
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof TesseractBlockEntity be)) return;
        TesseractMember m = be.member();
        // A block entity with no member yet is skipped; its sides get their flag on the next
        // placement or neighbour change.
        if (m == null) return;
        // True when any adjacent block sends a signal into this position, so one lever on any face
        // powers the whole block.
        boolean powered = level.hasNeighborSignal(pos);
        for (ResourceKind k : ResourceKind.values()) {
            // Sides run 0 to 5 in the game's numbering, so the flag reaches all six sides of each
            // kind, six times the number of kinds in all.
            for (int side = 0; side < 6; side++) {
                m.side(k, side).setPowered(powered);
            }
        }
    }
}
