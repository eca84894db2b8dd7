/*
 * Filter card item that carries a CardTier and builds a two-line tooltip from it: the tier's rule
 * capacity, then a trait line chosen by tier. Cards stack to at most 16.
 */
package dev.galranex.pipster.item;

import dev.galranex.pipster.core.filter.CardTier;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** A filter card of a given tier. */
public class FilterCardItem extends Item {
    private final CardTier tier;

    public FilterCardItem(CardTier tier, Properties properties) {
        super(properties.stacksTo(16));
        this.tier = tier;
    }

    public CardTier tier() {
        return tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.pipster.card.rules", tier.ruleCapacity())
                .withStyle(ChatFormatting.GRAY));
        // BASIC and ADVANCED have their own keys; every other tier value falls to the precision
        // key.
        String trait = switch (tier) {
            case BASIC -> "tooltip.pipster.card.basic";
            case ADVANCED -> "tooltip.pipster.card.advanced";
            default -> "tooltip.pipster.card.precision";
        };
        tooltip.accept(Component.translatable(trait).withStyle(ChatFormatting.DARK_GRAY));
    }
}
