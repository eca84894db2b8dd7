// Stand-in for Minecraft's BuiltInRegistries: the game's static registries. Vanilla entries are
// registered by their holder classes (Blocks, Items, Fluids, ...) when those initialise; the first
// lookup by id makes sure they have.
package net.minecraft.core.registries;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public final class BuiltInRegistries {
    /** Classes whose static initialisers register the vanilla entries. */
    private static final List<String> VANILLA_CONTENT = List.of(
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.level.storage.loot.functions.LootItemFunctions",
            "net.minecraft.world.level.levelgen.presets.WorldPresets");
    private static volatile boolean bootstrapped;
    private static boolean bootstrapping;

    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final MappedRegistry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final MappedRegistry<Item> ITEM = create(Registries.ITEM, "air");
    public static final MappedRegistry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final MappedRegistry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE, null);
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER, null);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final MappedRegistry<MapCodec<? extends LootItemFunction>> LOOT_FUNCTION_TYPE = create(Registries.LOOT_FUNCTION_TYPE, null);
    public static final MappedRegistry<Consumer<GameTestHelper>> TEST_FUNCTION = create(Registries.TEST_FUNCTION, null);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    /** A data-driven registry in the real game; the stand-in has no data packs for it, so it lives here. */
    public static final MappedRegistry<WorldPreset> WORLD_PRESET = create(Registries.WORLD_PRESET, null);

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, String defaultKey) {
        MappedRegistry<T> registry = new MappedRegistry<>(key,
                defaultKey == null ? null : Identifier.withDefaultNamespace(defaultKey), BuiltInRegistries::bootstrap);
        Registry.register(REGISTRY, key.identifier(), registry);
        return registry;
    }

    /** Initialises the vanilla content classes once (their static initialisers register the entries). */
    public static void bootstrap() {
        // Unlike Minecraft, where Bootstrap fills these registries and then freezes them, this
        // stub runs on the first lookup by id, loads the listed content classes, skips any that
        // are absent and never freezes a registry; a lookup made while the classes are still
        // loading returns early, before their entries exist.
        if (bootstrapped) return;
        synchronized (BuiltInRegistries.class) {
            if (bootstrapped || bootstrapping) return;
            bootstrapping = true;
            try {
                ClassLoader loader = BuiltInRegistries.class.getClassLoader();
                for (String name : VANILLA_CONTENT) {
                    try {
                        Class.forName(name, true, loader);
                    } catch (ClassNotFoundException ignored) {
                        // that part of the game is not present in this build
                    }
                }
            } finally {
                bootstrapped = true;
            }
        }
    }
}
