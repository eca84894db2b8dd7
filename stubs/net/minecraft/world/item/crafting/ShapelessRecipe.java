// Stand-in for Minecraft's ShapelessRecipe: a crafting recipe whose ingredients may sit anywhere
// (each grid stack must be matched to a distinct ingredient); read from {"type":
// "minecraft:crafting_shapeless", "group", "category", "ingredients", "result"}.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    private final String group;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, List<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    @Override
    public RecipeSerializer<? extends ShapelessRecipe> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }

    /** The result as written in the recipe (not a copy: do not modify). */
    public ItemStack result() {
        return result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack s : input.items()) if (!s.isEmpty()) stacks.add(s);
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    /**
     * Minecraft decides shapeless matches through the grid's stacked item contents, not through
     * this depth-first assignment of stacks to unused ingredients; both look for a one-to-one
     * pairing, so for a given grid they give the same answer.
     */
    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(stacks.get(index))) {
                used[i] = true;
                if (assign(stacks, index + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public String toString() {
        return "ShapelessRecipe{" + ingredients + " -> " + result + "}";
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        private static final Codec<List<Ingredient>> INGREDIENTS = Ingredient.CODEC.listOf().validate(list ->
                list.isEmpty() ? DataResult.error(() -> "No ingredients for shapeless recipe")
                        : list.size() > 9 ? DataResult.error(() -> "Too many ingredients for shapeless recipe")
                        : DataResult.success(list));
        public static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(ShapelessRecipe::group),
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(ShapelessRecipe::category),
                ItemStack.CODEC.fieldOf("result").forGetter(ShapelessRecipe::result),
                INGREDIENTS.fieldOf("ingredients").forGetter(ShapelessRecipe::ingredients)
        ).apply(i, ShapelessRecipe::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = RecipeStreams.viaNbt(CODEC);

        @Override
        public MapCodec<ShapelessRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
