// Stand-in for NeoForge's ICapabilityProvider: gives the capability of an object (e.g. a block
// entity) for a context, or null.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
