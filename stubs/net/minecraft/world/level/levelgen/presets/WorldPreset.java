// Stand-in for Minecraft's WorldPreset: a named world type.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    private final String generator;

    public WorldPreset(String generator) {
        this.generator = generator;
    }

    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(generator);
    }
}
