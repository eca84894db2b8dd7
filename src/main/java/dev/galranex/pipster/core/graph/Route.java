package dev.galranex.pipster.core.graph;

/**
 * A cached path through a network, plus an optional
 * {@linkplain #alternative() alternative} path that is computed lazily.
 */
public final class Route {
    final PipeNode[] primary;
    PipeNode[] alternative;
    /**
     * alternative is null both before computation and when no alternative path exists. This flag
     * tells the two apart.
     */
    boolean alternativeComputed;

    Route(PipeNode[] primary) {
        this.primary = primary;
    }

    /** The nodes of the primary path. */
    public PipeNode[] primary() {
        return primary;
    }

    /** The alternative path, or {@code null} if none exists / not yet computed. */
    public PipeNode[] alternative() {
        return alternative;
    }

    public int length() {
        return primary.length;
    }

    /**
     * The flow this path can carry this tick right now: the minimum of the
     * nodes' available segment budgets — derived, never separately stored.
     */
    public static long bottleneck(PipeNode[] path, long tick) {
        // An empty path yields Long.MAX_VALUE.
        long min = Long.MAX_VALUE;
        for (PipeNode n : path) {
            long a = n.segment.available(tick);
            if (a < min) min = a;
            // Stops at zero, so nodes further along the path are not queried.
            if (min == 0) return 0;
        }
        return min;
    }
}
