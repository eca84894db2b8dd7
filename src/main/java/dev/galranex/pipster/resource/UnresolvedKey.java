/*
 * A key for a stored entry whose resource could not be resolved; raw keeps the stored fields so
 * they can be written back unchanged.
 */
package dev.galranex.pipster.resource;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.resource.ResourceKey;

import net.minecraft.nbt.CompoundTag;

public record UnresolvedKey(
        ResourceDomain domain,
        String id,
        CompoundTag raw
) implements ResourceKey {

    @Override
    public boolean isResolved() {
        return false;
    }

}
