// Stand-in for Minecraft's Container: a fixed number of item slots (chests, card slots, inventories).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container extends Clearable {
    int DEFAULT_MAX_STACK_SIZE = 99;

    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    /** Takes up to count items out of the slot. */
    default ItemStack removeItem(int slot, int count) {
        ItemStack current = getItem(slot);
        if (current.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = current.split(count);
        if (current.isEmpty()) setItem(slot, ItemStack.EMPTY);
        else setChanged();
        return taken;
    }

    /** Empties the slot without a change notification. */
    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack current = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return current;
    }

    default int getMaxStackSize() {
        return DEFAULT_MAX_STACK_SIZE;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    /**
     * These hooks have default bodies here, whereas Minecraft's Container leaves setChanged,
     * stillValid, isEmpty and both removal methods for each container to implement.
     */
    default void setChanged() {
    }

    default boolean stillValid(Player player) {
        return true;
    }

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return true;
    }

    default int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    @Override
    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
