// Stand-in for Minecraft's SoundEvents: the vanilla sound constants the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent COPPER_HIT = create("block.copper.hit");
    public static final SoundEvent SMITHING_TABLE_USE = create("block.smithing_table.use");

    private SoundEvents() {
    }

    private static SoundEvent create(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
