// Stand-in for Minecraft's WorldPresets: the vanilla world presets, registered by their keys.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldPresets {
    private static final ResourceKey<Registry<WorldPreset>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/world_preset"));
    public static final ResourceKey<WorldPreset> NORMAL = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("normal"));
    public static final ResourceKey<WorldPreset> FLAT = ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("flat"));

    static {
        // Registered statically here; the game's world presets live in a datapack registry
        // instead.
        Registry.register(BuiltInRegistries.WORLD_PRESET, NORMAL, new WorldPreset("normal"));
        Registry.register(BuiltInRegistries.WORLD_PRESET, FLAT, new WorldPreset("flat"));
    }

    private WorldPresets() {}
}
