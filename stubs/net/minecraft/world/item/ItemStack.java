// Stand-in for Minecraft's ItemStack: an item, a count and the stack's own data components over
// the item's defaults; with its save codecs ({"id", "count", "components"}) and stream codecs.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A count of one item over a patched copy of the item's default components; the saved and stream
 * codecs write the id, the count and the patch against those defaults, and the shared EMPTY stack
 * ignores component writes.
 */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new PatchedDataComponentMap(DataComponentMap.EMPTY));

    /** A non-empty stack. */
    public static final Codec<ItemStack> CODEC = new StackCodec(false);
    /** Any stack; the empty stack is an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new StackCodec(true);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::writeStream, ItemStack::readStream);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                writeStream(buf, stack);
            },
            buf -> {
                ItemStack stack = readStream(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count,
                new PatchedDataComponentMap(item == null ? DataComponentMap.EMPTY : item.asItem().components()));
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, PatchedDataComponentMap.fromPatch(item.value().components(), patch));
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public boolean is(HolderSet<Item> set) {
        return set.contains(getItemHolder());
    }

    public boolean is(Predicate<Holder<Item>> predicate) {
        return predicate.test(getItemHolder());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty() || n <= 0) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : components;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch();
    }

    @Override
    public <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    @Override
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }

    /** Sets a component (null removes it); returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        return components.remove(type);
    }

    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) components.applyPatch(patch);
    }

    /**
     * Reads the rarity component only, whereas the game raises an enchanted stack's tier (common
     * or uncommon to rare, rare to epic).
     */
    public Rarity getRarity() {
        return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
    }

    /**
     * Skips the custom name component, which in the game is shown before the item's own name.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    /**
     * Goes straight to the item, without the game's adventure-mode check on where the stack may be
     * placed or its item-used statistic.
     */
    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.getComponents().equals(b.getComponents());
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * System.identityHashCode(stack.getItem()) + stack.getComponentsPatch().hashCode();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    // ---- stream form: count (0 = empty), numeric item id, component patch ----

    private static void writeStream(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            ByteBufCodecs.VAR_INT.encode(buf, 0);
            return;
        }
        ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
        ByteBufCodecs.VAR_INT.encode(buf, BuiltInRegistries.ITEM.getId(stack.getItem()));
        DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
    }

    private static ItemStack readStream(RegistryFriendlyByteBuf buf) {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.byId(ByteBufCodecs.VAR_INT.decode(buf));
        DataComponentPatch patch = DataComponentPatch.STREAM_CODEC.decode(buf);
        if (item == null) return EMPTY;
        return new ItemStack(item.builtInRegistryHolder(), count, patch);
    }

    // ---- saved form ----

    private static final class StackCodec implements Codec<ItemStack> {
        private final boolean allowEmpty;

        StackCodec(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                if (allowEmpty) return DataResult.success(ops.createMap(Map.of()));
                return DataResult.error(() -> "Empty ItemStack not allowed");
            }
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            if (stack.getCount() != 1) fields.put("count", ops.createInt(stack.getCount()));
            DataComponentPatch patch = stack.getComponentsPatch();
            if (!patch.isEmpty()) {
                DataResult<T> encoded = DataComponentPatch.CODEC.encodeStart(ops, patch);
                if (encoded.isError()) {
                    return DataResult.error(() -> "Components of " + stack + ": " + encoded.error().get().message());
                }
                fields.put("components", encoded.getOrThrow());
            }
            return DataResult.success(ops.createMap(fields));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<String> asString = ops.getStringValue(input);
            if (asString.isSuccess()) return item(asString.getOrThrow()).map(ItemStack::new);
            DataResult<MapLike<T>> asMap = ops.getMap(input);
            if (asMap.isError()) return DataResult.error(() -> "Not an item stack: " + input);
            MapLike<T> map = asMap.getOrThrow();
            T id = map.get("id");
            if (id == null) {
                if (allowEmpty && map.entries().findAny().isEmpty()) return DataResult.success(EMPTY);
                return DataResult.error(() -> "No key id in " + input);
            }
            DataResult<String> idString = ops.getStringValue(id);
            if (idString.isError()) return DataResult.error(() -> "Item id is not a string: " + id);
            DataResult<Item> item = item(idString.getOrThrow());
            if (item.isError()) return DataResult.error(() -> item.error().get().message());
            int count = 1;
            T countNode = map.get("count");
            if (countNode != null) {
                DataResult<Number> n = ops.getNumberValue(countNode);
                if (n.isError()) return DataResult.error(() -> "Count is not a number: " + countNode);
                count = n.getOrThrow().intValue();
                if (count < 1 || count > 99) {
                    int bad = count;
                    return DataResult.error(() -> "Count " + bad + " outside of range [1:99]");
                }
            }
            DataComponentPatch patch = DataComponentPatch.EMPTY;
            T componentsNode = map.get("components");
            if (componentsNode != null) {
                DataResult<DataComponentPatch> p = DataComponentPatch.CODEC.parse(ops, componentsNode);
                if (p.isError()) return DataResult.error(() -> "Components: " + p.error().get().message());
                patch = p.getOrThrow();
            }
            return DataResult.success(new ItemStack(item.getOrThrow().builtInRegistryHolder(), count, patch));
        }

        private static DataResult<Item> item(String id) {
            Identifier loc = Identifier.tryParse(id);
            Optional<Item> item = loc == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(loc);
            if (item.isEmpty() || item.get() == Items.AIR) return DataResult.error(() -> "Unknown or empty item: " + id);
            return DataResult.success(item.get());
        }

        @Override
        public String toString() {
            return allowEmpty ? "ItemStack.OPTIONAL_CODEC" : "ItemStack.CODEC";
        }
    }
}
