/*
 * Adds one condition to vanilla shaped crafting: no slot of the grid may carry the STORED_CONTENTS
 * component. The serializer reuses ShapedRecipe's own map and stream codecs and rewraps each
 * decoded recipe in this class, so the data format and network form stay those of a shaped recipe.
 */
package dev.galranex.pipster.recipe;

import com.mojang.serialization.MapCodec;

import dev.galranex.pipster.registry.PipsterComponents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

/**
 * A shaped recipe that refuses inputs still holding stored contents, so upgrading a pipe never
 * swallows what it carries. Written like a vanilla shaped recipe under type
 * {@code pipster:empty_contents_shaped}.
 */
public class EmptyContentsShapedRecipe extends ShapedRecipe {

    public static final RecipeSerializer<EmptyContentsShapedRecipe> SERIALIZER = new RecipeSerializer<>() {
        // Decoding turns the shaped recipe into this class, and encoding passes the instance
        // through unchanged, since it already is a ShapedRecipe.
        private final MapCodec<EmptyContentsShapedRecipe> codec =
                ShapedRecipe.Serializer.CODEC.xmap(EmptyContentsShapedRecipe::new, r -> r);
        private final StreamCodec<RegistryFriendlyByteBuf, EmptyContentsShapedRecipe> streamCodec =
                ShapedRecipe.Serializer.STREAM_CODEC.map(EmptyContentsShapedRecipe::new, r -> r);

        @Override
        public MapCodec<EmptyContentsShapedRecipe> codec() {
            return codec;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, EmptyContentsShapedRecipe> streamCodec() {
            return streamCodec;
        }
    };

    /**
     * Copies group, category, pattern, result and the notification flag; the recipe has no state
     * of its own beyond these.
     */
    public EmptyContentsShapedRecipe(ShapedRecipe shaped) {
        super(shaped.group(), shaped.category(), shaped.pattern(), shaped.result(), shaped.showNotification());
    }

    /** A stack is an empty container when it carries no stored contents. */
    public static boolean isEmptyContainer(ItemStack stack) {
        return !stack.has(PipsterComponents.STORED_CONTENTS.get());
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The shape is checked first, so the component scan runs only on grids that already fit
        // the pattern.
        if (!super.matches(input, level)) return false;
        // Every slot is scanned, not just the ones the pattern uses; one filled item anywhere
        // stops the match, as a filled pipe in one corner of an upgrade grid does.
        for (int i = 0; i < input.size(); i++) {
            if (!isEmptyContainer(input.getItem(i))) return false;
        }
        return true;
    }

    @Override
    public RecipeSerializer<EmptyContentsShapedRecipe> getSerializer() {
        return SERIALIZER;
    }
}
