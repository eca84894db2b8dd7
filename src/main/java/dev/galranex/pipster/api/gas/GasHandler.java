package dev.galranex.pipster.api.gas;

/** Stored gas of one local container. */
public interface GasHandler {

    /** Number of gas tanks this container exposes. */
    int tanks();

    /** Gas content of tank {@code slot}. */
    GasStack gas(int slot);

    /** Capacity of tank {@code slot}. */
    long capacity(int slot);

    /**
     * Insert up to {@code amount} of (gasId, components).
     *
     * @return amount actually accepted
     */
    long insert(String gasId, String components, long amount, boolean simulate);

    /**
     * Extract up to {@code amount} of (gasId, components).
     *
     * @return amount actually extracted
     */
    long extract(String gasId, String components, long amount, boolean simulate);
}
