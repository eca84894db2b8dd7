// Stand-in for Fabric API Lookup's ItemApiLookup: finds an API instance for an item stack, from providers
// registered per item or as fallbacks.
package net.fabricmc.fabric.api.lookup.v1.item;

import net.fabricmc.fabric.impl.lookup.ItemApiLookupImpl;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public interface ItemApiLookup<A, C> {
    static <A, C> ItemApiLookup<A, C> get(Identifier lookupId, Class<A> apiClass, Class<C> contextClass) {
        return ItemApiLookupImpl.get(lookupId, apiClass, contextClass);
    }

    @Nullable
    A find(ItemStack itemStack, C context);

    void registerForItems(ItemApiProvider<A, C> provider, Item... items);

    void registerFallback(ItemApiProvider<A, C> fallbackProvider);

    @FunctionalInterface
    interface ItemApiProvider<A, C> {
        @Nullable
        A find(ItemStack itemStack, C context);
    }
}
