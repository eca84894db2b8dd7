/*
 * Adapts a NeoForge energy handler to the transactional endpoint contract, carrying all energy
 * under the single SimpleKey.ENERGY key with amounts passed through unscaled.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.util.CheckedMath;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;

/** Energy handler exposed as a single {@link SimpleKey#ENERGY} lane. */
public record NeoEnergyEndpoint(EnergyHandler handler) implements TransactionalEndpoint {
    @Override
    public ResourceDomain domain() {
        return ResourceDomain.ENERGY;
    }

    @Override
    public long insert(ResourceKey key, long maxAmount, Tx tx) {
        // Any other key, or a non-positive request, moves nothing and never touches the handler;
        // larger requests are narrowed to int with CheckedMath.clampToInt.
        if (key != SimpleKey.ENERGY || maxAmount <= 0) return 0;
        return handler.insert(CheckedMath.clampToInt(maxAmount), NeoTx.ctx(tx));
    }

    @Override
    public long extract(ResourceKey key, long maxAmount, Tx tx) {
        if (key != SimpleKey.ENERGY || maxAmount <= 0) return 0;
        return handler.extract(CheckedMath.clampToInt(maxAmount), NeoTx.ctx(tx));
    }

    @Override
    public int scan(int cursor, ResourceScanner scanner, WorkBudget work) {
        // The handler counts as one slot. If the budget refuses it, the cursor comes back
        // unchanged so the scan can resume; otherwise one pass always ends at 0, and an empty
        // store is not visited.
        if (!work.visitSlots(1)) return cursor;
        long e = handler.getAmountAsLong();
        if (e > 0) scanner.visit(SimpleKey.ENERGY, e);
        return 0;
    }

    @Override
    public long amountOf(ResourceKey key, WorkBudget work) {
        // Unlike scan, this reads the stored amount without charging the work budget.
        return key == SimpleKey.ENERGY ? handler.getAmountAsLong() : 0;
    }
}
