// Stand-in for Minecraft's ContainerHelper: slot-list helpers and the "Items" list save format
// (one child per non-empty slot: Slot + the item under "item").
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    public static final String TAG_ITEMS = "Items";

    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int count) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || count <= 0) return ItemStack.EMPTY;
        return items.get(slot).split(count);
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        return items.set(slot, ItemStack.EMPTY);
    }

    /**
     * Each slot is written with an int "Slot" and the item nested under "item" here, whereas
     * Minecraft writes Slot as an unsigned byte beside the item's own fields.
     */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        saveAllItems(output, items, true);
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items, boolean alwaysPutTag) {
        boolean any = false;
        for (ItemStack s : items) any |= !s.isEmpty();
        if (!any && !alwaysPutTag) return;
        ValueOutput.ValueOutputList list = output.childrenList(TAG_ITEMS);
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            ValueOutput slot = list.addChild();
            slot.putInt("Slot", i);
            slot.store("item", ItemStack.CODEC, stack);
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ValueInput slot : input.childrenListOrEmpty(TAG_ITEMS)) {
            int i = slot.getIntOr("Slot", -1);
            if (i < 0 || i >= items.size()) continue;
            items.set(i, slot.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
