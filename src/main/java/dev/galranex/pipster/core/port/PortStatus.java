package dev.galranex.pipster.core.port;

/**
 * The active state of a port, surfaced to players and telemetry.
 */
public enum PortStatus {
    /**
     * IDLE is the initial status of every new PortSlot.
     */
    IDLE,
    ACTIVE,
    SOURCE_EMPTY,
    TARGETS_FULL,
    NO_TARGETS,
    FILTER_BLOCKED,
    BUDGET_EXHAUSTED,
    OFFLINE,
    REDSTONE_BLOCKED,
    PAUSED_REBUILD,
    NETWORK_OVERLOADED,
    /**
     * Set directly by PortSlot.quarantine.
     */
    QUARANTINED,
    /** Source and target work in different resource domains. */
    DOMAIN_MISMATCH,
    /** The rule needed for this port is not available. */
    RULE_UNAVAILABLE,
    /** Planned work exceeded the tick budget and was deferred. */
    WORK_DEFERRED,
    /** The source holds contents that cannot be split into the requested amount. */
    SOURCE_INDIVISIBLE,
    /** A claim protects this port. */
    CLAIM_PROTECTED,
    /** COMPUTER redstone mode is active but the computer signal is off. */
    COMPUTER_OFF,
}
