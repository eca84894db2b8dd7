// Stand-in for Fabric Transfer API's InventoryStorage: a vanilla Container as an item storage, one view per slot.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.impl.transfer.item.InventoryStorageImpl;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import org.jetbrains.annotations.Nullable;

public interface InventoryStorage extends Storage<ItemVariant> {
    /** The same wrapper is returned for the same container, so its slots take part in transactions once. */
    static InventoryStorage of(Container inventory, @Nullable Direction direction) {
        return InventoryStorageImpl.of(inventory);
    }

    List<SingleSlotStorage<ItemVariant>> getSlots();

    default SingleSlotStorage<ItemVariant> getSlot(int slot) {
        return getSlots().get(slot);
    }
}
