package dev.galranex.pipster.core.graph;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.port.PortSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One connected set of pipe members flowing a single resource kind.
 *
 * <p>Changes that keep the network alive mutate the member list and bump
 * {@link #revision()}; networks that are split or merged away are retired
 * and marked dead.
 */
public final class Network {
    public final long id;
    final PipeGraph graph;
    long revision;
    PipeNode[] members = new PipeNode[8];
    int size;
    /** Union of port slots across members. */
    final List<PortSlot> ports = new ArrayList<>();
    boolean overloaded;
    boolean dead;
    ResourceDomain activeDomain;
    final RouteCache routes;
    /** Cached insertion shortlist: ports whose mode inserts, priority-descending. */
    PortSlot[] targetCache;
    /**
     * -1 marks the shortlist as never built or invalidated. Revisions come from an incrementing
     * counter, so they never equal it.
     */
    long targetCacheRevision = -1;

    Network(PipeGraph graph, long id, long revision) {
        this.graph = graph;
        this.id = id;
        this.revision = revision;
        this.routes = new RouteCache(this, graph.config().routeCacheEntries());
    }

    void add(PipeNode n) {
        // Capacity starts at 8 and doubles when full, so size * 2 is never zero.
        if (size == members.length) members = Arrays.copyOf(members, size * 2);
        n.indexInNetwork = size;
        members[size++] = n;
        n.network = this;
        // Joining always marks the node clean, whether it came from the pool or from a cluster
        // being rebuilt.
        n.state = PipeNode.STATE_CLEAN;
        for (PortSlot p : n.ports) if (p != null) ports.add(p);
    }

    /** O(1) swap-with-last removal of a member. */
    void removeMember(PipeNode n) {
        // If n is the last member, i equals size after the decrement, so the self-swap is cleared
        // by the null store below.
        int i = n.indexInNetwork;
        PipeNode last = members[--size];
        members[i] = last;
        last.indexInNetwork = i;
        members[size] = null;
        // Removes one matching entry from the union list for each bound side of n.
        for (PortSlot p : n.ports) if (p != null) ports.remove(p);
        n.network = null;
        n.indexInNetwork = -1;
    }

    public long revision() { return revision; }

    public int size() { return size; }

    public PipeNode member(int i) { return members[i]; }

    public List<PortSlot> ports() { return ports; }

    /** True while the network has more members than {@code maxNetworkSize}. */
    public boolean isOverloaded() { return overloaded; }

    public boolean isDead() { return dead; }

    public PipeGraph graph() { return graph; }

    public RouteCache routes() { return routes; }

    public ResourceDomain activeDomain() { return activeDomain; }

    public void setActiveDomain(ResourceDomain d) { this.activeDomain = d; }

    void bump() { this.revision = graph.nextRevision(); }

    /** Marks the insertion shortlist stale; rebuilt lazily by {@link #sortedInsertTargets()}. */
    public void invalidateTargets() { targetCacheRevision = -1; }

    /**
     * The pre-sorted insertion shortlist: ports whose mode inserts, ordered
     * priority descending, then node position and side — a total order.
     * Rebuilt when the network's revision changes.
     */
    public PortSlot[] sortedInsertTargets() {
        // Reused only while the revision is unchanged. Any bump or invalidateTargets forces a
        // re-sort on the next call.
        if (targetCacheRevision == revision && targetCache != null) return targetCache;
        List<PortSlot> list = new ArrayList<>();
        for (PortSlot p : ports) if (p.config().mode().inserts()) list.add(p);
        // Priority descending, then packed position and side ascending, so equal-priority ports
        // always come out in the same order.
        list.sort((a, b) -> {
            int c = Integer.compare(b.config().priority(), a.config().priority());
            if (c != 0) return c;
            c = Long.compare(a.node().pos, b.node().pos);
            return c != 0 ? c : Integer.compare(a.side(), b.side());
        });
        targetCache = list.toArray(new PortSlot[0]);
        targetCacheRevision = revision;
        return targetCache;
    }

    @Override
    public String toString() {
        return "Network#" + id + "[size=" + size + ", rev=" + revision
                + (overloaded ? ", overloaded" : "") + "]";
    }
}
