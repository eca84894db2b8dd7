/*
 * Identifies an item resource by its item and component patch, always in the ITEM domain. It
 * builds ItemStack instances from the key and tests stacks against it. The hash is computed once,
 * while the registry id and the maximum stack size are computed on first use and cached.
 */
package dev.galranex.pipster.resource;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.resource.ResourceKey;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemKey implements ResourceKey {

    private final Item item;
    private final DataComponentPatch patch;
    private final int hash;
    private String id;
    /**
     * A value of -1 means not yet computed; maxStackSize fills it in.
     */
    private int maxStack = -1;

    private ItemKey(Item item, DataComponentPatch patch) {
        this.item = item;
        this.patch = patch;
        // The item's identity hash fits the reference comparison of items in equals.
        this.hash = 31 * System.identityHashCode(item) + patch.hashCode();
    }

    public static ItemKey of(Item item, DataComponentPatch patch) {
        return new ItemKey(item, patch);
    }

    /**
     * The stack's count is dropped, so stacks of 1 and of 64 of the same item give equal keys.
     */
    public static ItemKey of(ItemStack stack) {
        return new ItemKey(stack.getItem(), stack.getComponentsPatch());
    }

    public Item item() {
        return item;
    }

    public DataComponentPatch patch() {
        return patch;
    }

    /**
     * Each call creates a new stack with this key's patch.
     */
    public ItemStack toStack(int count) {
        return new ItemStack(item.builtInRegistryHolder(), count, patch);
    }

    public boolean matches(ItemStack stack) {
        // The patch must be exactly equal, so a stack carrying extra components does not match.
        return !stack.isEmpty() && stack.getItem() == item && stack.getComponentsPatch().equals(patch);
    }

    @Override
    public ResourceDomain domain() {
        return ResourceDomain.ITEM;
    }

    @Override
    public String id() {
        if (id == null) id = BuiltInRegistries.ITEM.getKey(item).toString();
        return id;
    }

    @Override
    public long maxStackSize() {
        // Built from a one-item stack with this patch, so components can change the limit; any
        // result below 1 is raised to 1.
        if (maxStack < 0) maxStack = Math.max(1, toStack(1).getMaxStackSize());
        return maxStack;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ItemKey k && k.item == item && k.patch.equals(patch);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        // Unlike FluidKey, no domain prefix is written.
        return id() + (patch.isEmpty() ? "" : patch.toString());
    }

}
