// Stand-in for Fabric Transfer API's ContainerItemContext: where an item stack lives, so that item-held storages
// (e.g. buckets) can swap the item when they are filled or emptied.
package net.fabricmc.fabric.api.transfer.v1.context;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.impl.transfer.ConstantItemContext;
import net.minecraft.world.item.ItemStack;

public interface ContainerItemContext {
    /** A context over a copy of the stack: every insertion or extraction succeeds but nothing ever changes. */
    static ContainerItemContext withConstant(ItemStack stack) {
        return withConstant(ItemVariant.of(stack), stack.getCount());
    }

    static ContainerItemContext withConstant(ItemVariant variant, long amount) {
        return new ConstantItemContext(variant, amount);
    }

    SingleSlotStorage<ItemVariant> getMainSlot();

    /** Puts items that do not fit in the main slot somewhere else; returns the amount placed. */
    long insertOverflow(ItemVariant itemVariant, long maxAmount, TransactionContext transaction);

    default ItemVariant getItemVariant() {
        return getMainSlot().getResource();
    }

    default long getAmount() {
        return getMainSlot().getAmount();
    }

    /** Swaps up to maxAmount of the current item for newVariant, all or nothing; returns the amount swapped. */
    default long exchange(ItemVariant newVariant, long maxAmount, TransactionContext transaction) {
        try (Transaction nested = transaction.openNested()) {
            long extracted = getMainSlot().extract(getItemVariant(), maxAmount, nested);
            if (extracted <= 0) return 0;
            long inserted = getMainSlot().insert(newVariant, extracted, nested);
            if (inserted < extracted) {
                inserted += insertOverflow(newVariant, extracted - inserted, nested);
            }
            if (inserted != extracted) return 0;
            nested.commit();
            return extracted;
        }
    }
}
