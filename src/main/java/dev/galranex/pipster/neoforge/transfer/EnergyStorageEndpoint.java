/*
 * Adapts a NeoForge energy storage to the engine's endpoint contract, exposing only
 * SimpleKey.ENERGY and treating every other key as zero or a no-op. Long amounts are narrowed with
 * CheckedMath.clampToInt before reaching the int-based storage, and the simulate variants pass
 * true as the storage's simulate flag, so nothing moves.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.LegacyEndpoint;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.util.CheckedMath;

import net.neoforged.neoforge.energy.IEnergyStorage;

/** Bridges NeoForge {@link IEnergyStorage} into a Pipster energy endpoint. */
public record EnergyStorageEndpoint(IEnergyStorage h) implements LegacyEndpoint {
    @Override public ResourceDomain domain() { return ResourceDomain.ENERGY; }
    @Override public boolean supportsExtraction() { return h.canExtract(); }
    @Override public boolean supportsInsertion() { return h.canReceive(); }
    @Override public long simulateInsert(ResourceKey key, long maxAmount) {
        // Keys are compared by identity, so only the SimpleKey.ENERGY instance is accepted; a
        // negative simulated result is reported as 0.
        return key == SimpleKey.ENERGY ? Math.max(0, h.receiveEnergy(CheckedMath.clampToInt(maxAmount), true)) : 0L;
    }
    @Override public long insert(ResourceKey key, long maxAmount) {
        return key == SimpleKey.ENERGY ? h.receiveEnergy(CheckedMath.clampToInt(maxAmount), false) : 0L;
    }
    @Override public long simulateExtract(ResourceKey key, long maxAmount) {
        return key == SimpleKey.ENERGY ? Math.max(0, h.extractEnergy(CheckedMath.clampToInt(maxAmount), true)) : 0L;
    }
    @Override public void extract(ResourceKey key, long maxAmount, ExtractSink sink) {
        if (key != SimpleKey.ENERGY) {
            return;
        }
        int value = h.extractEnergy(CheckedMath.clampToInt(maxAmount), false);
        if (value > 0) {
            sink.accept(SimpleKey.ENERGY, value);
        }
    }
    @Override public int scan(int cursor, ResourceScanner scanner, WorkBudget budget) {
        // The whole storage counts as one slot. If the budget refuses it, the unchanged cursor is
        // returned so a later scan can retry; otherwise the single visit finishes the scan and 0
        // is returned.
        if (!budget.visitSlots(1)) {
            return cursor;
        }
        int stored = h.getEnergyStored();
        if (stored > 0) {
            scanner.visit(SimpleKey.ENERGY, stored);
        }
        return 0;
    }

    @Override public long amountOf(ResourceKey key, WorkBudget budget) {
        // Reads the stored amount directly without charging the budget.
        return key == SimpleKey.ENERGY ? h.getEnergyStored() : 0L;
    }
}
