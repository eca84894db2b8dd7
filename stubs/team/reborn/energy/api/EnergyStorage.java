// Stand-in for Team Reborn Energy's EnergyStorage: transactional energy insert/extract, with a sided block lookup.
package team.reborn.energy.api;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public interface EnergyStorage {
    BlockApiLookup<EnergyStorage, Direction> SIDED = BlockApiLookup.get(
            Identifier.fromNamespaceAndPath("teamreborn", "sided_energy"), EnergyStorage.class, Direction.class);

    default boolean supportsInsertion() {
        return true;
    }

    /** Returns the amount inserted, at most maxAmount. */
    long insert(long maxAmount, TransactionContext transaction);

    default boolean supportsExtraction() {
        return true;
    }

    /** Returns the amount extracted, at most maxAmount. */
    long extract(long maxAmount, TransactionContext transaction);

    long getAmount();

    long getCapacity();
}
