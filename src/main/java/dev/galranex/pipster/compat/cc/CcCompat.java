package dev.galranex.pipster.compat.cc;

import dan200.computercraft.api.ComputerCraftAPI;

import dev.galranex.pipster.integration.PipsterCompat;

/**
 * The CC:Tweaked bridge (optional dependency): registers the generic {@code pipster} peripheral so
 * conduits and Tesseracts can be used from Lua, and enables computer control of ports.
 */
public final class CcCompat {

    private CcCompat() {
    }

    /** Registers the peripheral source and enables computer control. */
    public static void init() {
        // This class links CC:Tweaked API types directly, so it must only be loaded when that mod
        // is present.
        ComputerCraftAPI.registerGenericSource(new PipsterPeripheral());
        PipsterCompat.enableComputerControl();
    }
}
