// Stand-in for Fabric Transfer API's constant item context: reports a fixed item and amount, accepts every change
// and keeps nothing of it.
package net.fabricmc.fabric.impl.transfer;

import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class ConstantItemContext implements ContainerItemContext {
    private final ItemVariant variant;
    private final long amount;
    private final SingleSlotStorage<ItemVariant> slot = new SingleSlotStorage<>() {
        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return maxAmount;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            return resource.equals(variant) ? Math.min(maxAmount, amount) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            return variant.isBlank();
        }

        @Override
        public ItemVariant getResource() {
            return variant;
        }

        @Override
        public long getAmount() {
            return amount;
        }

        @Override
        public long getCapacity() {
            return amount;
        }
    };

    public ConstantItemContext(ItemVariant variant, long amount) {
        this.variant = variant;
        this.amount = variant.isBlank() ? 0 : amount;
    }

    @Override
    public SingleSlotStorage<ItemVariant> getMainSlot() {
        return slot;
    }

    @Override
    public long insertOverflow(ItemVariant itemVariant, long maxAmount, TransactionContext transaction) {
        // Accepts and drops all overflow without checking the variant or amount; Fabric API's
        // constant context throws on a blank variant or a negative amount.
        return maxAmount;
    }
}
