// Stand-in for Minecraft's Recipe: matches an input and assembles a result; saved as a map whose
// "type" names the serializer that reads the rest.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    Codec<RecipeSerializer<?>> SERIALIZER_CODEC = Identifier.CODEC.comapFlatMap(id -> {
        RecipeSerializer<?> s = BuiltInRegistries.RECIPE_SERIALIZER.getValue(id);
        return s == null ? DataResult.error(() -> "Unknown recipe serializer: " + id) : DataResult.success(s);
    }, s -> BuiltInRegistries.RECIPE_SERIALIZER.getKey(s));

    Codec<Recipe<?>> CODEC = SERIALIZER_CODEC.<Recipe<?>>dispatch("type", Recipe::getSerializer, RecipeSerializer::codec);

    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    default String group() {
        return "";
    }

    default boolean showNotification() {
        return true;
    }

    default boolean isSpecial() {
        return false;
    }
}
