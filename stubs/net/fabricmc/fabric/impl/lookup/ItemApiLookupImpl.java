// Stand-in for Fabric API Lookup's item lookup implementation: providers keyed by item, then fallbacks.
package net.fabricmc.fabric.impl.lookup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.lookup.v1.item.ItemApiLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ItemApiLookupImpl<A, C> implements ItemApiLookup<A, C> {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-api-lookup-api-v1");
    private static final Map<Identifier, ItemApiLookupImpl<?, ?>> LOOKUPS = new ConcurrentHashMap<>();

    private final Identifier id;
    private final Class<A> apiClass;
    private final Class<C> contextClass;
    private final Map<Item, ItemApiProvider<A, C>> itemProviders = new ConcurrentHashMap<>();
    private final List<ItemApiProvider<A, C>> fallbacks = new CopyOnWriteArrayList<>();

    private ItemApiLookupImpl(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        this.id = id;
        this.apiClass = apiClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static <A, C> ItemApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        ItemApiLookupImpl<?, ?> lookup = LOOKUPS.computeIfAbsent(id, i -> new ItemApiLookupImpl<>(i, apiClass, contextClass));
        if (lookup.apiClass != apiClass || lookup.contextClass != contextClass) {
            throw new IllegalArgumentException("Lookup " + id + " already exists with other classes");
        }
        return (ItemApiLookup<A, C>) lookup;
    }

    @Override
    public A find(ItemStack stack, C context) {
        ItemApiProvider<A, C> byItem = itemProviders.get(stack.getItem());
        if (byItem != null) {
            A api = byItem.find(stack, context);
            if (api != null) return api;
        }
        for (ItemApiProvider<A, C> fallback : fallbacks) {
            A api = fallback.find(stack, context);
            if (api != null) return api;
        }
        return null;
    }

    @Override
    public void registerForItems(ItemApiProvider<A, C> provider, Item... items) {
        // An empty items array registers nothing in this stub, whereas Fabric API throws
        // IllegalArgumentException.
        for (Item item : items) {
            if (itemProviders.putIfAbsent(item, provider) != null) {
                LOGGER.warn("Duplicate {} provider for item {}, keeping the first", id, item);
            }
        }
    }

    @Override
    public void registerFallback(ItemApiProvider<A, C> fallbackProvider) {
        fallbacks.add(fallbackProvider);
    }
}
