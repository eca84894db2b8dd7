// Stand-in for Fabric Transfer API's Container wrapper: per-slot participants that write into the container, put the
// slot's stack back on abort and mark the container changed on the final commit.
package net.fabricmc.fabric.impl.transfer.item;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.transfer.v1.item.InventoryStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class InventoryStorageImpl implements InventoryStorage {
    /** Weak both ways: the wrapper holds its container, so a strong value would keep the key alive. */
    private static final Map<Container, WeakReference<InventoryStorageImpl>> WRAPPERS = new WeakHashMap<>();

    private final Container container;
    private final List<Slot> slots = new ArrayList<>();

    private InventoryStorageImpl(Container container) {
        this.container = container;
    }

    public static InventoryStorage of(Container container) {
        synchronized (WRAPPERS) {
            WeakReference<InventoryStorageImpl> ref = WRAPPERS.get(container);
            InventoryStorageImpl wrapper = ref == null ? null : ref.get();
            if (wrapper == null) {
                wrapper = new InventoryStorageImpl(container);
                WRAPPERS.put(container, new WeakReference<>(wrapper));
            }
            return wrapper;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<SingleSlotStorage<ItemVariant>> getSlots() {
        int size = container.getContainerSize();
        while (slots.size() < size) {
            slots.add(new Slot(slots.size()));
        }
        return Collections.unmodifiableList((List) slots.subList(0, size));
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        check(resource, maxAmount);
        long done = 0;
        for (SingleSlotStorage<ItemVariant> slot : getSlots()) {
            if (done >= maxAmount) break;
            done += slot.insert(resource, maxAmount - done, transaction);
        }
        return done;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        check(resource, maxAmount);
        long done = 0;
        for (SingleSlotStorage<ItemVariant> slot : getSlots()) {
            if (done >= maxAmount) break;
            done += slot.extract(resource, maxAmount - done, transaction);
        }
        return done;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Iterator<StorageView<ItemVariant>> iterator() {
        return (Iterator) getSlots().iterator();
    }

    static void check(ItemVariant resource, long amount) {
        if (resource.isBlank()) throw new IllegalArgumentException("Blank item variant");
        if (amount < 0) throw new IllegalArgumentException("Negative amount " + amount);
    }

    @Override
    public String toString() {
        return "InventoryStorage[" + container + "]";
    }

    private final class Slot extends SnapshotParticipant<ItemStack> implements SingleSlotStorage<ItemVariant> {
        private final int index;

        Slot(int index) {
            this.index = index;
        }

        private int limit(ItemVariant variant) {
            return Math.min(container.getMaxStackSize(), variant.toStack(1).getMaxStackSize());
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            check(resource, maxAmount);
            ItemStack current = container.getItem(index);
            if (!current.isEmpty() && !resource.matches(current)) return 0;
            // canPlaceItem is asked only when the slot is empty, while Fabric's slot wrapper asks
            // the container on every insert, so a container that refuses an item it already holds
            // can still be topped up here.
            if (current.isEmpty() && !container.canPlaceItem(index, resource.toStack(1))) return 0;
            int count = current.isEmpty() ? 0 : current.getCount();
            long n = Math.min(maxAmount, limit(resource) - count);
            if (n <= 0) return 0;
            updateSnapshots(transaction);
            container.setItem(index, resource.toStack(count + (int) n));
            return n;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            check(resource, maxAmount);
            ItemStack current = container.getItem(index);
            if (current.isEmpty() || !resource.matches(current)) return 0;
            int count = current.getCount();
            long n = Math.min(maxAmount, count);
            if (n <= 0) return 0;
            updateSnapshots(transaction);
            container.setItem(index, n == count ? ItemStack.EMPTY : resource.toStack(count - (int) n));
            return n;
        }

        @Override
        public boolean isResourceBlank() {
            return container.getItem(index).isEmpty();
        }

        @Override
        public ItemVariant getResource() {
            return ItemVariant.of(container.getItem(index));
        }

        @Override
        public long getAmount() {
            ItemStack stack = container.getItem(index);
            return stack.isEmpty() ? 0 : stack.getCount();
        }

        @Override
        public long getCapacity() {
            ItemStack stack = container.getItem(index);
            return stack.isEmpty() ? container.getMaxStackSize()
                    : Math.min(container.getMaxStackSize(), stack.getMaxStackSize());
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(index).copy();
        }

        @Override
        protected void readSnapshot(ItemStack snapshot) {
            container.setItem(index, snapshot);
        }

        @Override
        protected void onFinalCommit() {
            container.setChanged();
        }

        @Override
        public String toString() {
            return "InventorySlot[" + index + " of " + container + "]";
        }
    }
}
