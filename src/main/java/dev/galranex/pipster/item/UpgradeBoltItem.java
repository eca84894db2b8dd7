/*
 * Upgrades a conduit in place when the bolt's target is exactly the next tier of the clicked
 * conduit. The tier check runs on both sides, so a mismatch fails everywhere, but only the server
 * sends its message. The replacement runs only on the server: the conduit block of the same kind
 * at the target tier is looked up and passed to the block entity's upgradeTo. The bolt is used up
 * only after a successful upgrade, and not for an instabuild player.
 */
package dev.galranex.pipster.item;

import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterBlocks;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Upgrade bolt: used on a conduit one tier below its target, it upgrades
 * that conduit to the target tier.
 */
public class UpgradeBoltItem extends Item {
    private final Tier target; // the tier produced by applying this bolt

    public UpgradeBoltItem(Tier target, Properties properties) {
        super(properties);
        this.target = target;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockState state = level.getBlockState(ctx.getClickedPos());
        if (!(state.getBlock() instanceof ConduitBlock cb)) return InteractionResult.PASS;
        Player player = ctx.getPlayer();
        // Only an exact next-tier match passes, so a bolt can't skip tiers. The message names the
        // level the conduit must have, e.g. a target of level 4 reports 3.
        if (cb.tier().next() != target) {
            if (player != null && !level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable(
                        "message.pipster.wrong_bolt", target.level() - 1));
            }
            return InteractionResult.FAIL;
        }
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A null player, as with automated use, skips the interaction check.
        if (player != null && !level.mayInteract(player, ctx.getClickedPos())) return InteractionResult.FAIL;
        if (!(level.getBlockEntity(ctx.getClickedPos()) instanceof ConduitBlockEntity be)) return InteractionResult.FAIL;
        ConduitBlock next = PipsterBlocks.conduit(cb.kind(), target).get();
        // On a false result nothing is consumed, no sound plays and FAIL is returned.
        if (!be.upgradeTo(next)) return InteractionResult.FAIL;
        // A null player also consumes the bolt; only an instabuild player keeps it.
        if (player == null || !player.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        level.playSound(null, ctx.getClickedPos(), SoundEvents.SMITHING_TABLE_USE,
                SoundSource.BLOCKS, 0.6F, 1.3F);
        if (player != null) {
            player.sendOverlayMessage(Component.translatable("message.pipster.upgraded", target.level()));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Shows the conduit level this bolt applies to, one below its target, e.g. target level 4
        // shows 3.
        tooltip.accept(Component.translatable("tooltip.pipster.bolt", target.level() - 1)
                .withStyle(ChatFormatting.GRAY));
    }
}
