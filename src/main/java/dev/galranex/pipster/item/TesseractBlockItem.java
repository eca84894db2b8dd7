/*
 * Tooltip for tesseract block items, driven by the placed block's tier and the stack's data. Tier
 * T5 selects the quantum description and every other tier the resonant one. A chunk note always
 * follows, and a stored line is added only when the STORED_CONTENTS component is present.
 */
package dev.galranex.pipster.item;

import dev.galranex.pipster.block.TesseractBlock;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.registry.PipsterComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** Tesseract block items describe their tier and show whether they carry stored contents. */
public class TesseractBlockItem extends BlockItem {
    public TesseractBlockItem(TesseractBlock block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The cast holds because the constructor only accepts a TesseractBlock.
        Tier t = ((TesseractBlock) getBlock()).tier();
        tooltip.accept(Component.translatable(t == Tier.T5
                ? "tooltip.pipster.tesseract.quantum" : "tooltip.pipster.tesseract.resonant")
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.pipster.tesseract.chunks")
                .withStyle(ChatFormatting.DARK_GRAY));
        if (stack.has(PipsterComponents.STORED_CONTENTS.get())) {
            tooltip.accept(Component.translatable("tooltip.pipster.stored").withStyle(ChatFormatting.GOLD));
        }
    }
}
