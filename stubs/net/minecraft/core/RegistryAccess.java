// Stand-in for Minecraft's RegistryAccess: the set of registries a world sees, keyed by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of());

    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<Registry<?>> registries();

    default Frozen freeze() {
        // Copies the current registries into an immutable map but leaves each registry unfrozen.
        // Minecraft's freeze also freezes every registry it copies.
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        registries().forEach(r -> map.put(r.key(), r));
        return new ImmutableRegistryAccess(map);
    }

    /** The built-in registries (BuiltInRegistries.REGISTRY), as a server's registry access. */
    static Frozen fromBuiltIn() {
        return fromRegistryOfRegistries(net.minecraft.core.registries.BuiltInRegistries.REGISTRY);
    }

    /** Every registry held by a registry of registries (e.g. BuiltInRegistries.REGISTRY), looked up live. */
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> root) {
        return new Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                return root.getOptional(key.identifier()).map(r -> (Registry<E>) r);
            }

            @Override
            public Stream<Registry<?>> registries() {
                return root.stream().map(r -> (Registry<?>) r);
            }
        };
    }

    interface Frozen extends RegistryAccess {
    }

    final class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public ImmutableRegistryAccess(Map<? extends ResourceKey<?>, ? extends Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        @Override
        public Stream<Registry<?>> registries() {
            return registries.values().stream();
        }
    }
}
