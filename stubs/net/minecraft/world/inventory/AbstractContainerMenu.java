// Stand-in for Minecraft's AbstractContainerMenu: a server-side menu of slots with the carried
// (cursor) stack, click handling (pickup, quick move, swap, clone, throw, pickup-all), shift-click
// merging, and change broadcasting to a synchronizer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    private int stateId;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public boolean isValidSlotIndex(int index) {
        return index == -1 || index == SLOT_CLICKED_OUTSIDE || index >= 0 && index < slots.size();
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> out = NonNullList.create();
        for (Slot s : slots) out.add(s.getItem());
        return out;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack == null ? ItemStack.EMPTY : stack;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) lastSlots.set(i, slots.get(i).getItem().copy());
        lastCarried = carried.copy();
        // The data array is always empty here, and broadcastChanges never calls sendDataChange,
        // because this stub tracks no data slots; Minecraft's menu sends and re-sends the values
        // of its tracked data slots.
        if (synchronizer != null) synchronizer.sendInitialData(this, new ArrayList<>(lastSlots), lastCarried.copy(), new int[0]);
    }

    /** Sends every slot (and the carried stack) that changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                ItemStack copy = current.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, copy.copy());
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, lastCarried.copy());
        }
    }

    public void broadcastFullState() {
        sendAllDataToRemote();
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** Client side: a slot's content as the server sent it. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        // An out-of-range slot index is silently ignored here, while Minecraft's setItem goes
        // through getSlot and throws.
        if (slot >= 0 && slot < slots.size()) slots.get(slot).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) slots.get(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    /** A player's click on slot slotId (or outside, -999) with the given button and kind. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (!isValidSlotIndex(slotId)) return;
        switch (type) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> quickMove(slotId, player);
            case SWAP -> swap(slotId, button, player);
            case CLONE -> {
                if (slotId < 0 || !player.getAbilities().instabuild || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                if (slot.hasItem()) setCarried(slot.getItem().copyWithCount(slot.getItem().getMaxStackSize()));
            }
            case THROW -> {
                if (slotId < 0 || !carried.isEmpty()) return;
                Slot slot = slots.get(slotId);
                int n = button == 0 ? 1 : slot.getItem().getCount();
                drop(player, slot.safeTake(n, Integer.MAX_VALUE, player));
            }
            case PICKUP_ALL -> pickupAll(slotId, button, player);
            case QUICK_CRAFT -> {
                // drag-splitting is not supported by this stand-in
            }
        }
    }

    /**
     * Minecraft first lets the carried and clicked items override the click (as bundles do); this
     * stub skips that step and applies the plain pickup rules only.
     */
    private void pickup(int slotId, int button, Player player) {
        if (button != 0 && button != 1) return;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) drop(player, button == 0 ? carried.copyAndClear() : carried.split(1));
            if (carried.isEmpty()) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.safeTake(n, Integer.MAX_VALUE, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    setCarried(old);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = carried.getMaxStackSize() - carried.getCount();
                ItemStack taken = slot.safeTake(inSlot.getCount(), room, player);
                carried.grow(taken.getCount());
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
        slot.setChanged();
    }

    private void quickMove(int slotId, Player player) {
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        if (!slot.mayPickup(player)) return;
        // The guard caps the repeated quickMoveStack calls at 1024; Minecraft's loop has no such
        // cap.
        int guard = 0;
        ItemStack moved = quickMoveStack(player, slotId);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved) && ++guard < 1024) {
            moved = quickMoveStack(player, slotId);
        }
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0) return;
        Inventory inv = player.getInventory();
        if (button < 0 || button >= inv.getContainerSize()) return;
        Slot slot = slots.get(slotId);
        ItemStack source = inv.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (source.isEmpty() && inSlot.isEmpty()) return;
        if (source.isEmpty()) {
            if (slot.mayPickup(player)) {
                inv.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(source)) {
                int max = slot.getMaxStackSize(source);
                if (source.getCount() > max) {
                    slot.setByPlayer(source.split(max));
                } else {
                    inv.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(source);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(source) && source.getCount() <= slot.getMaxStackSize(source)) {
            inv.setItem(button, inSlot);
            slot.setByPlayer(source);
            slot.onTake(player, inSlot);
        }
    }

    private void pickupAll(int slotId, int button, Player player) {
        if (slotId < 0 || carried.isEmpty()) return;
        Slot clicked = slots.get(slotId);
        if (clicked.hasItem() && clicked.mayPickup(player)) return;
        int start = button == 0 ? 0 : slots.size() - 1;
        int step = button == 0 ? 1 : -1;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = start; i >= 0 && i < slots.size() && carried.getCount() < carried.getMaxStackSize(); i += step) {
                Slot s = slots.get(i);
                ItemStack item = s.getItem();
                if (!item.isEmpty() && ItemStack.isSameItemSameComponents(item, carried) && s.mayPickup(player)
                        && canTakeItemForPickAll(carried, s) && (pass != 0 || item.getCount() != item.getMaxStackSize())) {
                    ItemStack taken = s.safeTake(item.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }

    /**
     * Items go through Containers.dropItemStack at the player's position plus 1.3 in height, not
     * through Player.drop as in Minecraft, so they are not thrown from the player.
     */
    private static void drop(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        Containers.dropItemStack(player.level(), player.getX(), player.getY() + 1.3, player.getZ(), stack);
    }

    /** The player closed the menu: the carried stack goes back to the inventory (or is dropped). */
    public void removed(Player player) {
        // The carried stack always goes back through placeItemBackInInventory here; Minecraft does
        // this only for server players and drops the stack when the player is dead or removed.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * Moves the stack into slots [start, end): first onto matching stacks, then into empty slots
     * (from the end when reverse). The stack is shrunk by what moved; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            int i = reverse ? end - 1 : start;
            while (!stack.isEmpty() && (reverse ? i >= start : i < end)) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int max = slot.getMaxStackSize(target);
                    int total = target.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < max) {
                        stack.shrink(max - target.getCount());
                        target.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = slots.get(i);
                if (!slot.hasItem() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
