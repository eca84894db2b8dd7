// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour slots
// (36-39) and the offhand (40), with the selected hotbar slot and item pickup/merging.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int ARMOR_SIZE = 4;
    public static final int SLOT_OFFHAND = 40;
    public static final int NOT_FOUND_INDEX = -1;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armor = NonNullList.withSize(ARMOR_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        ItemStack old = items.set(selected, stack);
        setChanged();
        return old;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + ARMOR_SIZE + 1;
    }

    private NonNullList<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        if (slot < INVENTORY_SIZE + ARMOR_SIZE) return armor;
        return offhand;
    }

    private int indexIn(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < INVENTORY_SIZE + ARMOR_SIZE) return slot - INVENTORY_SIZE;
        return 0;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        listFor(slot).set(indexIn(slot), stack);
        setChanged();
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return listFor(slot).set(indexIn(slot), ItemStack.EMPTY);
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    @Override
    public boolean stillValid(Player p) {
        return p == player;
    }

    @Override
    public void clearContent() {
        items.clear();
        armor.clear();
        offhand.clear();
        setChanged();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return NOT_FOUND_INDEX;
    }

    /** The selected slot, then the offhand, then any main slot that can take more of the stack. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return NOT_FOUND_INDEX;
    }

    private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
        return !target.isEmpty() && ItemStack.isSameItemSameComponents(target, stack) && target.isStackable()
                && target.getCount() < getMaxStackSize(target);
    }

    /** Adds as much of the stack as fits (the stack shrinks by that); true if it all went in. */
    public boolean add(ItemStack stack) {
        return add(NOT_FOUND_INDEX, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Minecraft sends damaged stacks, rather than every unstackable stack, straight to a free
        // slot.
        if (slot == NOT_FOUND_INDEX && !stack.isStackable()) {
            slot = getFreeSlot();
        }
        if (slot == NOT_FOUND_INDEX) {
            int before;
            do {
                before = stack.getCount();
                stack.setCount(addResource(stack));
            } while (!stack.isEmpty() && stack.getCount() < before);
            // True only when the whole stack went in, whereas Minecraft returns true once any part
            // of it did and, for players with infinite materials, also deletes what is left.
            return stack.isEmpty();
        }
        if (slot < 0) return false;
        if (getItem(slot).isEmpty()) {
            setItem(slot, stack.copyAndClear());
            return true;
        }
        int target = slot;
        int room = getMaxStackSize(getItem(target)) - getItem(target).getCount();
        if (ItemStack.isSameItemSameComponents(getItem(target), stack) && room > 0) {
            int moved = Math.min(room, stack.getCount());
            getItem(target).grow(moved);
            stack.shrink(moved);
            setChanged();
            return stack.isEmpty();
        }
        return false;
    }

    /** Puts part of the stack into one slot; returns the count left over. */
    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == NOT_FOUND_INDEX) slot = getFreeSlot();
        if (slot == NOT_FOUND_INDEX) return stack.getCount();
        ItemStack target = getItem(slot);
        if (target.isEmpty()) {
            int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
            setItem(slot, stack.copyWithCount(moved));
            return stack.getCount() - moved;
        }
        int moved = Math.min(stack.getCount(), getMaxStackSize(target) - target.getCount());
        target.grow(moved);
        setChanged();
        return stack.getCount() - moved;
    }

    /** Adds the stack back; whatever does not fit is dropped at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(player.level(), player.getX(), player.getY() + 1.3, player.getZ(), stack.copyAndClear());
        }
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        }
        return false;
    }
}
