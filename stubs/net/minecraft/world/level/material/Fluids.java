// Stand-in for Minecraft's Fluids: the vanilla fluids, registered into BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(null, 0) {});
    public static final FlowingFluid FLOWING_WATER = register("flowing_water",
            new FlowingFluid(Identifier.withDefaultNamespace("water_bucket"), false, 5, () -> Blocks.WATER));
    public static final FlowingFluid WATER = register("water",
            new FlowingFluid(Identifier.withDefaultNamespace("water_bucket"), true, 5, () -> Blocks.WATER));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava",
            new FlowingFluid(Identifier.withDefaultNamespace("lava_bucket"), false, 30, () -> Blocks.LAVA));
    public static final FlowingFluid LAVA = register("lava",
            new FlowingFluid(Identifier.withDefaultNamespace("lava_bucket"), true, 30, () -> Blocks.LAVA));

    static {
        FlowingFluid.pair(FLOWING_WATER, WATER);
        FlowingFluid.pair(FLOWING_LAVA, LAVA);
    }

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
