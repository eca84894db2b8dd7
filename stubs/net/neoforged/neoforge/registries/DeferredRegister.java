// Stand-in for NeoForge's DeferredRegister: collects named suppliers for one registry and
// registers them when the mod bus fires that registry's RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<Identifier, Entry<T>> entries = new LinkedHashMap<>();
    private boolean onBus;
    private boolean done;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (done) throw new IllegalStateException("Cannot register " + name + ": " + registryKey + " already registered");
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
        if (entries.putIfAbsent(holder.getId(), new Entry<>(holder, supplier)) != null) {
            throw new IllegalArgumentException("Duplicate registration " + holder.getId());
        }
        return holder;
    }

    public void register(IEventBus bus) {
        if (onBus) throw new IllegalStateException("DeferredRegister for " + registryKey + " is already on a bus");
        onBus = true;
        bus.addListener(RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        done = true;
        // Binds each holder to the value this stub's RegisterEvent.register returns, whereas
        // NeoForge's RegisterEvent.register returns nothing and its holders resolve from the
        // registry.
        for (Entry<T> e : entries.values()) {
            ((DeferredHolder<T, T>) e.holder).bind(event.register(registryKey, e.holder.getId(), e.supplier::get));
        }
    }

    private record Entry<T>(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> supplier) {
    }
}
