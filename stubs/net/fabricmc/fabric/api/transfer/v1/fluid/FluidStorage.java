// Stand-in for Fabric Transfer API's FluidStorage: the sided fluid storage lookup (vanilla cauldrons answer with
// their water, a bottle per level) and the item fluid storage lookup (buckets, through a ContainerItemContext).
package net.fabricmc.fabric.api.transfer.v1.fluid;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.impl.transfer.fluid.BucketStorages;
import net.fabricmc.fabric.impl.transfer.fluid.CauldronStorage;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public final class FluidStorage {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final BlockApiLookup<Storage<FluidVariant>, Direction> SIDED = BlockApiLookup.get(
            Identifier.fromNamespaceAndPath("fabric", "sided_fluid_storage"), (Class) Storage.class, Direction.class);

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final ItemApiLookup<Storage<FluidVariant>, ContainerItemContext> ITEM = ItemApiLookup.get(
            Identifier.fromNamespaceAndPath("fabric", "fluid_storage"), (Class) Storage.class, ContainerItemContext.class);

    static {
        SIDED.registerForBlocks((level, pos, state, blockEntity, direction) -> CauldronStorage.get(level, pos),
                Blocks.CAULDRON, Blocks.WATER_CAULDRON);
        ITEM.registerFallback((stack, context) -> BucketStorages.find(context));
    }

    private FluidStorage() {
    }
}
