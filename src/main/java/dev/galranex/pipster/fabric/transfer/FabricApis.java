package dev.galranex.pipster.fabric.transfer;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.gas.GasHandler;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.minecraft.core.Direction;

/**
 * Process-wide Fabric API lookups. Fabric-Transfer has no gas concept, so gas
 * is a Pipster-defined capability exposed through this typed lookup.
 *
 * <p><b>Addons:</b> query {@code BlockApiLookup.get(Pipster.id("gas_handler"),
 * GasHandler.class, Direction.class)} at load time and expose your tanks on it.
 */
public final class FabricApis {
    /** Typed sided gas handler lookup. */
    public static final BlockApiLookup<GasHandler, Direction> GAS =
            BlockApiLookup.get(Pipster.id("gas_handler"), GasHandler.class, Direction.class);

    /**
     * This is a static holder only. BlockApiLookup.get returns the same lookup for the same id and
     * classes, so providers and queriers meet only while the id string stays unchanged.
     */
    private FabricApis() {
    }
}
