package dev.galranex.pipster.core.graph;

import dev.galranex.pipster.core.budget.TickBudget;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.tier.Tier;

/**
 * One authoritative pipe position in a {@link PipeGraph}.
 *
 * <p>Connections are derived, not stored: side {@code d} is a connection iff
 * both this node and the neighbor at {@code offset(pos, d)} have their arm bit
 * set (and that neighbor is a live node of the same graph). Exposed members are
 * read-mostly; all mutation goes through {@link PipeGraph} so the partition
 * stays consistent.
 */
public final class PipeNode {
    /** Membership states during a mutation / rebuild pass. */
    static final int STATE_CLEAN = 0;   // in a published Network
    static final int STATE_POOL = 1;    // awaiting (re)clustering
    static final int STATE_PENDING = 2; // in the network currently being built

    public final long pos;
    final PipeGraph graph;
    Tier tier;
    int armMask;
    final PortSlot[] ports = new PortSlot[6];
    public final TickBudget segment;
    /** Optional host object supplied by the caller. */
    public final Object owner;
    Network network;
    /**
     * -1 while the node belongs to no network.
     */
    int indexInNetwork = -1;
    /**
     * New nodes start pooled until attach places them.
     */
    int state = STATE_POOL;
    boolean removed;

    PipeNode(PipeGraph graph, long pos, Tier tier, int armMask, Object owner) {
        this.graph = graph;
        this.pos = pos;
        this.tier = tier;
        // One bit per side, for sides 0 to 5.
        this.armMask = armMask & 0x3f;
        this.owner = owner;
        // Capacity comes from the tier rate in the graph's budget domain. setTier keeps it in
        // step.
        this.segment = new TickBudget(tier.ratePerTick(graph.segmentDomain()));
    }

    public Tier tier() { return tier; }

    public int armMask() { return armMask; }

    /** The published network this node belongs to, or {@code null} while not clean. */
    public Network network() { return state == STATE_CLEAN ? network : null; }

    /** True once the node has been removed from its graph. */
    public boolean isRemoved() { return removed; }

    public PortSlot port(int side) { return ports[side]; }

    public PipeGraph graph() { return graph; }

    /** Bitmask of connected sides, derived from arms + neighbor placement. */
    public int connectionMask() {
        // Bit d is set when side d connects. For example, sides 0 and 3 give 0b1001, which is 9.
        int m = 0;
        for (int d = 0; d < 6; d++) {
            if (graph.connectedNeighbor(this, d) != null) m |= 1 << d;
        }
        return m;
    }

    @Override
    public String toString() {
        return "PipeNode" + PosPacking.toString(pos) + tier;
    }
}
