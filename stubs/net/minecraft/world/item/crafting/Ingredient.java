// Stand-in for Minecraft's Ingredient: a set of items (listed or a tag) a recipe slot accepts.
// Saved as "ns:item", "#ns:tag" or a list of item ids ({"item": ..}/{"tag": ..} objects are read too).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient ingredient) {
            Optional<TagKey<Item>> tag = ingredient.values.unwrapKey();
            if (tag.isPresent()) return DataResult.success(ops.createString("#" + tag.get().location()));
            List<T> ids = new ArrayList<>();
            for (Holder<Item> h : ingredient.values) {
                Optional<Identifier> id = h.unwrapKey().map(k -> k.identifier());
                if (id.isEmpty()) return DataResult.error(() -> "Unregistered item in ingredient: " + h.value());
                ids.add(ops.createString(id.get().toString()));
            }
            return DataResult.success(ids.size() == 1 ? ids.get(0) : ops.createList(ids.stream()));
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<String> text = ops.getStringValue(input);
            if (text.isSuccess()) {
                String s = text.getOrThrow();
                if (s.startsWith("#")) return tag(s.substring(1));
                return item(s).map(h -> new Ingredient(HolderSet.direct(List.of(h))));
            }
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.isSuccess()) return fromObject(ops, map.getOrThrow());
            DataResult<Stream<T>> list = ops.getStream(input);
            if (list.isError()) return DataResult.error(() -> "Not an ingredient: " + input);
            List<Holder<Item>> holders = new ArrayList<>();
            for (T element : (Iterable<T>) list.getOrThrow()::iterator) {
                DataResult<Ingredient> part = parse(ops, element);
                if (part.isError()) return part;
                part.getOrThrow().values.forEach(holders::add);
            }
            if (holders.isEmpty()) return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            return DataResult.success(new Ingredient(HolderSet.direct(holders)));
        }

        // Only this stub reads the {"item"}/{"tag"} object form; Minecraft's current ingredient
        // codec takes just an item id, a "#"-prefixed tag id or a list of item ids, and rejects
        // objects.
        private <T> DataResult<Ingredient> fromObject(DynamicOps<T> ops, MapLike<T> map) {
            T item = map.get("item");
            T tag = map.get("tag");
            if (item != null) {
                DataResult<String> id = ops.getStringValue(item);
                if (id.isError()) return DataResult.error(() -> "Ingredient item is not a string");
                return item(id.getOrThrow()).map(h -> new Ingredient(HolderSet.direct(List.of(h))));
            }
            if (tag != null) {
                DataResult<String> id = ops.getStringValue(tag);
                if (id.isError()) return DataResult.error(() -> "Ingredient tag is not a string");
                return tag(id.getOrThrow());
            }
            return DataResult.error(() -> "Ingredient object needs an \"item\" or a \"tag\"");
        }

        private DataResult<Holder<Item>> item(String text) {
            Identifier id = Identifier.tryParse(text);
            Optional<Holder.Reference<Item>> ref = id == null ? Optional.empty() : BuiltInRegistries.ITEM.get(id);
            if (ref.isEmpty() || ref.get().value() == Items.AIR) return DataResult.error(() -> "Unknown item: " + text);
            return DataResult.success(ref.get());
        }

        // Minecraft looks a tag up through the registry lookup of the ops it decodes with, and
        // fails with a missing-tag error when that tag does not exist; this stub ignores the ops,
        // uses the built-in item registry and accepts any well-formed tag id.
        private DataResult<Ingredient> tag(String text) {
            Identifier id = Identifier.tryParse(text);
            if (id == null) return DataResult.error(() -> "Invalid tag id: " + text);
            // the tag's live set: it holds whatever the tag loader binds (empty while unbound)
            return DataResult.success(new Ingredient(BuiltInRegistries.ITEM.getOrCreateTag(TagKey.create(Registries.ITEM, id))));
        }

        @Override
        public String toString() {
            return "Ingredient";
        }
    };

    private final HolderSet<Item> values;

    private Ingredient(HolderSet<Item> values) {
        this.values = values;
    }

    public static Ingredient of(ItemLike... items) {
        List<Holder<Item>> holders = new ArrayList<>();
        for (ItemLike i : items) holders.add(i.asItem().builtInRegistryHolder());
        return new Ingredient(HolderSet.direct(holders));
    }

    public static Ingredient of(HolderSet<Item> values) {
        return new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(BuiltInRegistries.ITEM.getOrCreateTag(tag));
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && values.contains(stack.getItemHolder());
    }

    public HolderSet<Item> values() {
        return values;
    }

    public Stream<Holder<Item>> items() {
        return values.stream();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ingredient other)) return false;
        if (values.unwrapKey().isPresent() || other.values.unwrapKey().isPresent()) {
            return values.unwrapKey().equals(other.values.unwrapKey());
        }
        return values.contents().equals(other.values.contents());
    }

    @Override
    public int hashCode() {
        return values.unwrapKey().map(Object::hashCode).orElseGet(() -> values.contents().hashCode());
    }

    @Override
    public String toString() {
        return values.unwrapKey().map(t -> "Ingredient{#" + t.location() + "}")
                .orElseGet(() -> "Ingredient" + Arrays.toString(values.stream().map(Holder::value).toArray()));
    }
}
