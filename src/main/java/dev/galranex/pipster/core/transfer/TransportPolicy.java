package dev.galranex.pipster.core.transfer;

import dev.galranex.pipster.api.ResourceDomain;

/** Per-domain transport overrides. */
public interface TransportPolicy {

    /** Whether active extraction is enabled for the given domain. */
    boolean allowsActiveExtraction(ResourceDomain domain);

    /** Quarantine length in ticks. */
    default int quarantineTicks() { return 1200; }

    /**
     * Allows active extraction in every domain and keeps the 1200-tick quarantine.
     */
    TransportPolicy DEFAULT = domain -> true;
}
