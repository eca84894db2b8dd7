// Stand-in for NeoForge's ItemResource (transfer API): an item with its component patch.
package net.neoforged.neoforge.transfer.item;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY.getItem(), DataComponentPatch.EMPTY);

    private final Item item;
    private final DataComponentPatch patch;

    private ItemResource(Item item, DataComponentPatch patch) {
        this.item = item;
        this.patch = patch;
    }

    public static ItemResource of(Item item, DataComponentPatch patch) {
        return item == EMPTY.item ? EMPTY : new ItemResource(item, patch);
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : of(stack.getItem(), stack.getComponentsPatch());
    }

    public Item getItem() {
        return item;
    }

    public DataComponentPatch getComponentsPatch() {
        return patch;
    }

    @Override
    public boolean isEmpty() {
        return this == EMPTY;
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : new ItemStack(item.builtInRegistryHolder(), count, patch);
    }

    public int getMaxStackSize() {
        return isEmpty() ? 0 : toStack(1).getMaxStackSize();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource r && r.item == item && r.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(item), patch);
    }

    @Override
    public String toString() {
        return "ItemResource[" + item + " " + patch + "]";
    }
}
