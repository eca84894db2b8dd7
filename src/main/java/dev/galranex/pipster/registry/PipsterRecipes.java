/*
 * Registers one recipe serializer and one loot function type. Both hand the registry static
 * instances that the recipe and loot classes already hold, rather than building new ones.
 */
package dev.galranex.pipster.registry;

import com.mojang.serialization.MapCodec;

import dev.galranex.pipster.loot.CopyStoredContentsFunction;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.recipe.EmptyContentsShapedRecipe;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** Registers the custom recipe serializer and loot function type. */
public final class PipsterRecipes {

    /**
     * Both suppliers are null until init runs.
     */
    public static Supplier<RecipeSerializer<EmptyContentsShapedRecipe>> EMPTY_CONTENTS_SHAPED;

    public static Supplier<MapCodec<CopyStoredContentsFunction>> COPY_STORED_CONTENTS;

    private PipsterRecipes() {}

    static void init(PipsterPlatform p) {
        // The supplier returns the same SERIALIZER constant each time it is called.
        EMPTY_CONTENTS_SHAPED = p.register(BuiltInRegistries.RECIPE_SERIALIZER, "empty_contents_shaped",
                () -> EmptyContentsShapedRecipe.SERIALIZER);
        COPY_STORED_CONTENTS = p.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, "copy_stored_contents",
                () -> CopyStoredContentsFunction.CODEC);
    }
}
