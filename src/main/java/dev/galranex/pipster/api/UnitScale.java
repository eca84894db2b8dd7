package dev.galranex.pipster.api;

/** Scales in which amounts are displayed. */
public enum UnitScale {
    ITEMS,
    DROPLETS,
    ENERGY,
    /**
     * Used by the GAS domain and the mekanism:chemical domain.
     */
    DECLARED
}
