// Stand-in for Minecraft's ShapedRecipePattern: a grid of up to 3x3 ingredients read from a "key"
// (symbol -> ingredient, ' ' is empty) and "pattern" rows; matches a trimmed grid as is or mirrored.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    public static final int MAX_SIZE = 3;

    private static final Codec<Map<String, Ingredient>> KEY_CODEC = Codec.unboundedMap(Codec.STRING, Ingredient.CODEC);
    private static final Codec<List<String>> PATTERN_CODEC = Codec.STRING.listOf();

    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ShapedRecipePattern> decode(DynamicOps<T> ops, MapLike<T> input) {
            T keyNode = input.get("key");
            T patternNode = input.get("pattern");
            if (keyNode == null) return DataResult.error(() -> "No key key");
            if (patternNode == null) return DataResult.error(() -> "No key pattern");
            DataResult<Map<String, Ingredient>> key = KEY_CODEC.parse(ops, keyNode);
            if (key.isError()) return DataResult.error(() -> "key: " + key.error().get().message());
            DataResult<List<String>> pattern = PATTERN_CODEC.parse(ops, patternNode);
            if (pattern.isError()) return DataResult.error(() -> "pattern: " + pattern.error().get().message());
            Map<Character, Ingredient> symbols = new LinkedHashMap<>();
            for (Map.Entry<String, Ingredient> e : key.getOrThrow().entrySet()) {
                String sym = e.getKey();
                if (sym.length() != 1) return DataResult.error(() -> "Invalid key entry: '" + sym + "' is an invalid symbol (must be 1 character only).");
                if (sym.equals(" ")) return DataResult.error(() -> "Invalid key entry: ' ' is a reserved symbol.");
                symbols.put(sym.charAt(0), e.getValue());
            }
            return unpack(symbols, pattern.getOrThrow());
        }

        @Override
        public <T> RecordBuilder<T> encode(ShapedRecipePattern value, DynamicOps<T> ops, RecordBuilder<T> prefix) {
            Map<String, Ingredient> key = new LinkedHashMap<>();
            value.key.forEach((c, i) -> key.put(String.valueOf(c), i));
            prefix.add("key", KEY_CODEC.encodeStart(ops, key));
            prefix.add("pattern", PATTERN_CODEC.encodeStart(ops, value.pattern));
            return prefix;
        }

        @Override
        public String toString() {
            return "ShapedRecipePattern";
        }
    };

    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final Map<Character, Ingredient> key;
    private final List<String> pattern;
    private final int ingredientCount;
    private final boolean symmetrical;

    private ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients,
                                Map<Character, Ingredient> key, List<String> pattern) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.key = key;
        this.pattern = pattern;
        int n = 0;
        for (Optional<Ingredient> i : ingredients) if (i.isPresent()) n++;
        this.ingredientCount = n;
        boolean sym = true;
        for (int y = 0; y < height && sym; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) {
                    sym = false;
                    break;
                }
            }
        }
        this.symmetrical = sym;
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        return of(key, List.of(pattern));
    }

    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        return unpack(key, pattern).getOrThrow();
    }

    /**
     * Minecraft first shrinks the pattern, dropping leading and trailing rows and columns made
     * only of spaces; this stub keeps every row and column. So [" X ", "   "] stays 3 wide and 2
     * high, and it can never match, because a trimmed input holding one item is 1 by 1.
     */
    private static DataResult<ShapedRecipePattern> unpack(Map<Character, Ingredient> key, List<String> pattern) {
        if (pattern.isEmpty()) return DataResult.error(() -> "Invalid pattern: empty pattern not allowed");
        if (pattern.size() > MAX_SIZE) return DataResult.error(() -> "Invalid pattern: too many rows, " + MAX_SIZE + " is maximum");
        int width = pattern.get(0).length();
        for (String row : pattern) {
            if (row.length() > MAX_SIZE) return DataResult.error(() -> "Invalid pattern: too many columns, " + MAX_SIZE + " is maximum");
            if (row.length() != width) return DataResult.error(() -> "Invalid pattern: each row must be the same width");
        }
        if (width == 0) return DataResult.error(() -> "Invalid pattern: empty rows not allowed");
        int height = pattern.size();
        List<Optional<Ingredient>> cells = new ArrayList<>(width * height);
        Set<Character> unused = new HashSet<>(key.keySet());
        for (String row : pattern) {
            for (int x = 0; x < width; x++) {
                char c = row.charAt(x);
                if (c == ' ') {
                    cells.add(Optional.empty());
                    continue;
                }
                Ingredient ingredient = key.get(c);
                if (ingredient == null) return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                unused.remove(c);
                cells.add(Optional.of(ingredient));
            }
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        return DataResult.success(new ShapedRecipePattern(width, height, List.copyOf(cells),
                new LinkedHashMap<>(key), List.copyOf(pattern)));
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        if (input.width() != width || input.height() != height) return false;
        if (matches(input, false)) return true;
        return !symmetrical && matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> want = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack have = input.getItem(x, y);
                if (want.isEmpty() ? !have.isEmpty() : !want.get().test(have)) return false;
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<Optional<Ingredient>> ingredients() {
        return ingredients;
    }

    public Map<Character, Ingredient> key() {
        return key;
    }

    public List<String> pattern() {
        return pattern;
    }
}
