/*
 * Builds the hover tooltip for a conduit's block item from the tier and resource kind of the
 * conduit block that it places. The tier level comes first, then a rate line chosen by kind, then
 * a shared-budget note. A stored-contents line is added last, and only when the stack carries that
 * data component.
 */
package dev.galranex.pipster.item;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Pipe block items show their tier and nominal rates for their kind. */
public class ConduitBlockItem extends BlockItem {
    public ConduitBlockItem(ConduitBlock block, Properties properties) {
        super(block, properties);
    }

    /**
     * Narrows the return type. The cast holds because the constructor only accepts a ConduitBlock.
     */
    @Override
    public ConduitBlock getBlock() {
        return (ConduitBlock) super.getBlock();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        ConduitBlock b = getBlock();
        Tier t = b.tier();
        ResourceKind k = b.kind();
        tooltip.accept(Component.translatable("tooltip.pipster.tier", t.level())
                .withStyle(ChatFormatting.DARK_AQUA));
        // The item rate line also passes the tier's item batch maximum, while the fluid, gas and
        // energy lines pass only the nominal rate for that kind, so the translation keys expect
        // different argument counts.
        switch (k) {
            case ITEM -> tooltip.accept(Component.translatable("tooltip.pipster.rate.item",
                    t.nominal(k), t.itemBatchMax()).withStyle(ChatFormatting.GRAY));
            case FLUID -> tooltip.accept(Component.translatable("tooltip.pipster.rate.fluid", t.nominal(k))
                    .withStyle(ChatFormatting.GRAY));
            case GAS -> tooltip.accept(Component.translatable("tooltip.pipster.rate.gas", t.nominal(k))
                    .withStyle(ChatFormatting.GRAY));
            case ENERGY -> tooltip.accept(Component.translatable("tooltip.pipster.rate.energy", t.nominal(k))
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.accept(Component.translatable("tooltip.pipster.shared_budget")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Only the presence of the STORED_CONTENTS component matters here; its value is never
        // read.
        if (stack.has(PipsterComponents.STORED_CONTENTS.get())) {
            tooltip.accept(Component.translatable("tooltip.pipster.stored").withStyle(ChatFormatting.GOLD));
        }
    }
}
