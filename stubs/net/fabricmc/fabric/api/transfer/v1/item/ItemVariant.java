// Stand-in for Fabric Transfer API's ItemVariant: an item with a component patch, compared by value; AIR is blank.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ItemVariant implements TransferVariant<Item> {
    private static final ItemVariant BLANK = new ItemVariant(Items.AIR, DataComponentPatch.EMPTY);

    private final Item item;
    private final DataComponentPatch patch;

    private ItemVariant(Item item, DataComponentPatch patch) {
        this.item = item;
        this.patch = patch;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(Item item) {
        return of(item, DataComponentPatch.EMPTY);
    }

    public static ItemVariant of(Item item, DataComponentPatch patch) {
        Objects.requireNonNull(item, "item");
        Objects.requireNonNull(patch, "patch");
        // Each call with an item other than AIR builds a new object here, while Fabric hands back
        // one cached variant per item when the patch is empty. Two such variants are still equal
        // by equals, but comparing them with == gives false in this stub.
        return item == Items.AIR ? BLANK : new ItemVariant(item, patch);
    }

    public static ItemVariant of(ItemStack stack) {
        return stack.isEmpty() ? BLANK : of(stack.getItem(), stack.getComponentsPatch());
    }

    public Item getItem() {
        return item;
    }

    @Override
    public Item getObject() {
        return item;
    }

    @Override
    public DataComponentPatch getComponentsPatch() {
        return patch;
    }

    @Override
    public boolean isBlank() {
        return this == BLANK;
    }

    /** True when the stack holds this item with exactly this patch (an empty stack matches blank). */
    public boolean matches(ItemStack stack) {
        if (stack.isEmpty()) return isBlank();
        return stack.getItem() == item && stack.getComponentsPatch().equals(patch);
    }

    public ItemStack toStack(int count) {
        if (isBlank() || count <= 0) return ItemStack.EMPTY;
        return new ItemStack(item.builtInRegistryHolder(), count, patch);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant v && v.item == item && v.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(item) * 31 + patch.hashCode();
    }

    @Override
    public String toString() {
        return "ItemVariant{" + BuiltInRegistries.ITEM.getKey(item) + (patch.isEmpty() ? "" : ", " + patch) + "}";
    }
}
