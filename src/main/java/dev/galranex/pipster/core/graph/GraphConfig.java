package dev.galranex.pipster.core.graph;

/**
 * Per-kind tuning for {@link PipeGraph}.
 *
 * <p>The rebuild budget bounds how many positions the gradual rebuild visits
 * per call of {@link PipeGraph#processTopology()}. Routing has its own
 * separate budget.
 *
 * <p>Networks larger than {@code maxNetworkSize} are flagged as overloaded.
 *
 * @param rebuildVisitsPerTick position-visits the gradual rebuild may spend
 *                             per tick
 * @param maxNetworkSize       networks with more members than this are
 *                             flagged as overloaded
 * @param syncMergeLimit       when a joining pipe's smaller networks together
 *                             hold at most this many members, they merge
 *                             synchronously; above it they dissolve and
 *                             rebuild gradually
 * @param routeCacheEntries    per-network capacity of the route cache
 * @param routeVisitsPerTick   graph-wide routing visit budget per tick
 */
public record GraphConfig(
        int rebuildVisitsPerTick,
        int maxNetworkSize,
        int syncMergeLimit,
        int routeCacheEntries,
        int routeVisitsPerTick) {

    /**
     * Defaults let one synchronous merge fold in up to 4096 members, matching the rebuild visit
     * budget per tick.
     */
    public static final GraphConfig DEFAULT =
            new GraphConfig(4096, 65536, 4096, 1024, 65536);

    /**
     * syncMergeLimit may be 0, in which case every join that bridges two or more networks
     * dissolves them and rebuilds gradually. All other values must be at least 1.
     */
    public GraphConfig {
        if (rebuildVisitsPerTick < 1 || maxNetworkSize < 1 || syncMergeLimit < 0
                || routeCacheEntries < 1 || routeVisitsPerTick < 1) {
            throw new IllegalArgumentException("Invalid graph config");
        }
    }
}
