/*
 * Adapts a Reborn Energy storage to the transactional endpoint contract used by the transport
 * core. Insert and extract pass the amount to the storage under the Fabric transaction that
 * FabricTx.ctx derives from the core transaction, so commit and rollback follow that transaction.
 * The capability flags come straight from the storage, and scan and amountOf read its current
 * amount.
 */
package dev.galranex.pipster.fabric.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.fabric.FabricTx;

import team.reborn.energy.api.EnergyStorage;

/**
 * A Reborn-Energy {@link EnergyStorage} as an endpoint. Energy lives in the
 * {@link SimpleKey#ENERGY} bucket and is treated as a single slot, so the
 * scan cursor always restarts at 0.
 */
public record FabricEnergyEndpoint(EnergyStorage storage) implements TransactionalEndpoint {
    @Override
    public ResourceDomain domain() {
        return ResourceDomain.ENERGY;
    }

    @Override
    public boolean supportsExtraction() {
        return storage.supportsExtraction();
    }

    @Override
    public boolean supportsInsertion() {
        return storage.supportsInsertion();
    }

    @Override
    public long insert(ResourceKey key, long max, Tx tx) {
        // Only the ENERGY key with a positive max reaches the storage; any other key, or a max of
        // 0 or less, returns 0 without touching it. Extract below follows the same rule.
        return key == SimpleKey.ENERGY && max > 0 ? storage.insert(max, FabricTx.ctx(tx)) : 0;
    }

    @Override
    public long extract(ResourceKey key, long max, Tx tx) {
        return key == SimpleKey.ENERGY && max > 0 ? storage.extract(max, FabricTx.ctx(tx)) : 0;
    }

    @Override
    public int scan(int cursor, ResourceScanner scanner, WorkBudget work) {
        // Each scan charges one slot of budget. If the budget refuses, the caller's cursor comes
        // back unchanged, so the next call retries the same slot.
        if (!work.visitSlots(1)) {
            return cursor;
        }
        long amount = storage.getAmount();
        // An empty storage makes no visit call, so the scanner sees nothing for it.
        if (amount > 0) {
            scanner.visit(SimpleKey.ENERGY, amount);
        }
        return 0; // single-slot model: nothing to resume next tick
    }

    @Override
    public long amountOf(ResourceKey key, WorkBudget work) {
        return key == SimpleKey.ENERGY ? storage.getAmount() : 0;
    }
}
