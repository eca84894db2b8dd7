// Stand-in for Minecraft's RecipeManager: the recipes read from data/*/recipe/**.json, each decoded
// by the serializer registered under its "type"; finds the recipe matching a crafting input.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.DataFiles;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");

    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey;

    public RecipeManager(Collection<RecipeHolder<?>> recipes) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> h : recipes) map.put(h.id(), h);
        this.byKey = Collections.unmodifiableMap(map);
    }

    /** Reads every data/<ns>/recipe/<path>.json on the classpath; a file that fails to decode is logged and skipped. */
    public static RecipeManager load(HolderLookup.Provider registries) {
        // Minecraft fills its RecipeManager as a resource reload listener over the loaded data
        // packs; this stub has no reload step and builds a new manager from the classpath files
        // each time load is called.
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        for (Map.Entry<Identifier, JsonElement> file : DataFiles.listJson("recipe").entrySet()) {
            Identifier id = file.getKey();
            DataResult<Recipe<?>> recipe = Recipe.CODEC.parse(ops, file.getValue());
            if (recipe.isError()) {
                LOGGER.error("Couldn't parse data file '{}' from 'recipe': {}", id, recipe.error().get().message());
                continue;
            }
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
            loaded.put(key, new RecipeHolder<>(key, recipe.getOrThrow()));
        }
        LOGGER.info("Loaded {} recipes", loaded.size());
        return new RecipeManager(loaded.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byKey.values();
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
                                                                                                Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<?> h : byKey.values()) {
            if (h.value().getType() != type) continue;
            RecipeHolder<T> typed = (RecipeHolder<T>) h;
            if (typed.value().matches(input, level)) return Optional.of(typed);
        }
        return Optional.empty();
    }

    /** The result of crafting the grid, or the empty stack when no recipe matches. */
    public ItemStack craft(CraftingInput input, Level level) {
        return getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(h -> h.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }
}
