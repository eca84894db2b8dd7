// Stand-in for Minecraft's Slot: one container slot shown in a menu, with the placement and
// stack-size rules subclasses override.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** Index of this slot in its menu (set by AbstractContainerMenu.addSlot). */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int count) {
        return container.removeItem(slot, count);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public boolean allowModification(Player player) {
        return mayPickup(player) && mayPlace(getItem());
    }

    /** Takes up to count items (at most max) if the player may; empty when not allowed. */
    public ItemStack safeTake(int count, int max, Player player) {
        if (!mayPickup(player) || !allowModification(player) && getItem().getCount() > max) return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(count, max));
        if (!taken.isEmpty()) {
            if (getItem().isEmpty()) setByPlayer(ItemStack.EMPTY);
            onTake(player, taken);
        }
        return taken;
    }

    public ItemStack safeInsert(ItemStack stack) {
        return safeInsert(stack, stack.getCount());
    }

    /** Puts up to count of the stack into this slot; returns the stack (shrunk by what went in). */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack current = getItem();
        int move = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (move <= 0) return stack;
        if (current.isEmpty()) {
            setByPlayer(stack.split(move));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(move);
            current.grow(move);
            setByPlayer(current);
        }
        return stack;
    }
}
