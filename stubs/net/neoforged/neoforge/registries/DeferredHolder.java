// Stand-in for NeoForge's DeferredHolder: the value of a deferred registration, filled in when
// its registry's RegisterEvent runs.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only a Supplier in this stub; NeoForge's DeferredHolder is also a Holder and looks its value up
 * in the registry by key.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry " + key + " is not registered yet");
        return value;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeferredHolder[" + key + "]";
    }
}
