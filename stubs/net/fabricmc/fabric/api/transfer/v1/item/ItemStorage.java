// Stand-in for Fabric Transfer API's ItemStorage: the sided item storage lookup; any block entity that is a vanilla
// Container (e.g. a chest) answers with its inventory unless a provider says otherwise.
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;

public final class ItemStorage {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED = BlockApiLookup.get(
            Identifier.fromNamespaceAndPath("fabric", "sided_item_storage"), (Class) Storage.class, Direction.class);

    static {
        SIDED.registerFallback((level, pos, state, blockEntity, direction) ->
                blockEntity instanceof Container container ? InventoryStorage.of(container, direction) : null);
    }

    private ItemStorage() {
    }
}
