// Stand-in for Fabric Transfer API's TransferVariant: an immutable resource (object + component patch).
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.minecraft.core.component.DataComponentPatch;

public interface TransferVariant<O> {
    boolean isBlank();

    O getObject();

    DataComponentPatch getComponentsPatch();

    default boolean isOf(O object) {
        return getObject() == object;
    }

    default boolean componentsMatch(DataComponentPatch patch) {
        return getComponentsPatch().equals(patch);
    }
}
