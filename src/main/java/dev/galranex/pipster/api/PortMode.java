/*
 * Gives each port direction as two flags: extracts() means machine to network and inserts() means
 * network to machine. BOTH sets both flags and DISABLED sets neither.
 */
package dev.galranex.pipster.api;

/** Per-port transfer direction between the attached machine and the network. */
public enum PortMode {
    INSERT(false, true),
    EXTRACT(true, false),
    BOTH(true, true),
    DISABLED(false, false);

    private final boolean machineToNetwork;
    private final boolean networkToMachine;

    PortMode(boolean machineToNetwork, boolean networkToMachine) {
        this.machineToNetwork = machineToNetwork;
        this.networkToMachine = networkToMachine;
    }

    public boolean extracts() {
        return machineToNetwork;
    }

    public boolean inserts() {
        return networkToMachine;
    }

    /**
     * Cycles in declaration order and wraps around, so DISABLED (ordinal 3) gives (3+1)%4=0, which
     * is INSERT.
     */
    public PortMode next() {
        PortMode[] modes = PortMode.values();
        return modes[(ordinal() + 1) % modes.length];
    }
}
