package dev.galranex.pipster.core.port;

/** How a port responds to a block powering/not powering its side. */
public enum RedstoneMode {
    /** Always active, regardless of signal. */
    IGNORE,
    REQUIRE_SIGNAL,
    FORBID_SIGNAL,
    /**
     * The port runs only while a computer has set its enable signal. Without
     * the integration available, cycling skips this mode and goes to IGNORE.
     */
    COMPUTER;

    public boolean allows(boolean powered) {
        return switch (this) {
            case IGNORE -> true;
            case REQUIRE_SIGNAL -> powered;
            case FORBID_SIGNAL -> !powered;
            /* COMPUTER is gated by PortConfig.active via the computer signal,
               never by redstone power. */
            case COMPUTER -> false;
        };
    }

    public RedstoneMode next() {
        // Assumes the integration is available, so COMPUTER is reachable in the cycle.
        return next(true);
    }

    /** Cycles the mode; without the integration COMPUTER is skipped entirely. */
    public RedstoneMode next(boolean computerAvailable) {
        // From FORBID_SIGNAL without the integration this jumps straight to IGNORE. From COMPUTER
        // it wraps to IGNORE either way.
        RedstoneMode n = values()[(ordinal() + 1) % values().length];
        return (n == COMPUTER && !computerAvailable) ? IGNORE : n;
    }
}
