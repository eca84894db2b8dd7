// Stand-in for NeoForge's item handler over a vanilla Container (what a chest exposes as
// Capabilities.Item.BLOCK): one index per slot, changes journaled per slot.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    /** Vanilla's default container stack limit. */
    private static final int CONTAINER_LIMIT = 99;

    private final Container container;
    private final List<SlotJournal> journals = new ArrayList<>();

    private VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    public static VanillaContainerWrapper of(Container container) {
        return new VanillaContainerWrapper(container);
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        // Capacity is fixed at 99 in this stub, never asking the container's own getMaxStackSize,
        // which NeoForge's wrapper uses and some containers lower.
        return resource.isEmpty() ? CONTAINER_LIMIT : Math.min(CONTAINER_LIMIT, resource.getMaxStackSize());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        // This stub accepts every resource in every slot, and insert never checks it, whereas
        // NeoForge's wrapper asks the container's canPlaceItem.
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        ItemStack current = container.getItem(index);
        if (!current.isEmpty() && !resource.equals(ItemResource.of(current))) return 0;
        int moved = (int) Math.min(amount, getCapacityAsLong(index, resource) - current.getCount());
        if (moved <= 0) return 0;
        journal(index).updateSnapshots(transaction);
        container.setItem(index, resource.toStack(current.getCount() + moved));
        return moved;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = container.getItem(index);
        if (resource.isEmpty() || amount <= 0 || !resource.equals(ItemResource.of(current))) return 0;
        int moved = Math.min(amount, current.getCount());
        journal(index).updateSnapshots(transaction);
        container.setItem(index, resource.toStack(current.getCount() - moved));
        return moved;
    }

    private SlotJournal journal(int index) {
        while (journals.size() <= index) journals.add(new SlotJournal(journals.size()));
        return journals.get(index);
    }

    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int slot;

        SlotJournal(int slot) {
            this.slot = slot;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(slot).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(slot, snapshot);
        }

        @Override
        protected void onRootCommit(ItemStack originalState) {
            if (container instanceof BlockEntity be) be.setChanged();
        }
    }
}
