package dev.galranex.pipster.item;

import net.minecraft.world.item.Item;

/** The rule card, installed in a port's second card slot to turn on its rules. */
public class RuleCardItem extends Item {
    public RuleCardItem(Properties properties) {
        // Cards stack to at most 16, like filter cards.
        super(properties.stacksTo(16));
    }
}
