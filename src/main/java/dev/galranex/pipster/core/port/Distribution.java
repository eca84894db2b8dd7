package dev.galranex.pipster.core.port;

/**
 * How a multi-target port distributes its throughput.
 * <ul>
 *   <li>{@link #ROUND_ROBIN} (default) - eligible targets are served in
 *       rotation.</li>
 *   <li>{@link #NEAREST} - concentrate throughput on the shortest-route
 *       target first (closest-first filling).</li>
 *   <li>{@link #STICKY} - keep serving the same target.</li>
 * </ul>
 */
public enum Distribution {
    ROUND_ROBIN,
    NEAREST,
    STICKY;

    public Distribution next() {
        // Cycles in declaration order and wraps from STICKY back to ROUND_ROBIN, so reordering the
        // constants changes the cycle.
        return values()[(ordinal() + 1) % values().length];
    }
}
