package dev.galranex.pipster.core.graph;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.core.util.LongObjMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The per-resource-kind pipe graph: authoritative membership data plus its
 * derived network partition.
 *
 * <h3>Membership vs. partition</h3>
 * {@link PipeNode} records and their arm connections <em>are</em> the graph;
 * networks are a derived clustering maintained incrementally as positions
 * change. Every node is in one of three states:
 * <ul>
 *   <li><em>Clean</em> — a member of a published {@link Network}.</li>
 *   <li><em>Pooled</em> — awaiting (re)clustering, without a network.</li>
 *   <li><em>Pending</em> — part of the cluster currently being rebuilt.</li>
 * </ul>
 *
 * <h3>Change handling is budgeted</h3>
 * {@link #add}, {@link #remove} and {@link #setArmMask} mutate synchronously
 * but never flood-fill: the standard cases — leaf growth, cluster bridging
 * below {@link GraphConfig#syncMergeLimit()}, leaf removal — keep the surviving
 * {@link Network} object alive. Anything else dissolves the affected component
 * into the pool, conservatively splitting every touching network (over-splitting
 * is always safe). {@link #processTopology} re-clusters pooled positions from a
 * FIFO seed queue under a visit budget.
 */
public final class PipeGraph {
    /**
     * Graph-membership callbacks, for consumers that own routing state.
     */
    public interface Listener {
        /** A network was published (created or changed). */
        default void onPublished(Network network) {}
        /** A network was retired (merged away, split, or removed whole). */
        default void onDissolved(Network network) {}
        /** A node was removed from the graph. */
        default void onNodeRemoved(PipeNode node) {}
    }

    private final ResourceKind kind;
    private final ResourceDomain segmentDomain;
    private final GraphConfig config;
    private final LongObjMap<PipeNode> nodes = new LongObjMap<>(256);
    /**
     * Insertion order keeps iteration over networks in publication order.
     */
    private final Set<Network> networks = new LinkedHashSet<>();
    // positions pending (re)clustering; may hold stale (removed) entries
    private final ArrayDeque<PipeNode> pool = new ArrayDeque<>();
    private long revisionCounter;
    private long networkIdCounter;
    // in-progress cluster rebuild
    private Network pending;
    private final ArrayDeque<PipeNode> frontier = new ArrayDeque<>();
    private final List<Listener> listeners = new ArrayList<>();
    private int visitsLastTick;
    private int routeVisitsLeft;
    private boolean routeComputedThisTick;

    public PipeGraph(ResourceKind kind, GraphConfig config) {
        this.kind = kind;
        this.config = config;
        this.segmentDomain = BudgetScale.budgetDomain(kind);
    }

    public void addListener(Listener l) { listeners.add(l); }

    public ResourceKind kind() { return kind; }

    ResourceDomain segmentDomain() { return segmentDomain; }

    public GraphConfig config() { return config; }

    long nextRevision() { return ++revisionCounter; }

    /** Monotonic counter bumped by every topology change in this graph. */
    public long currentRevision() { return revisionCounter; }

    public PipeNode node(long pos) { return nodes.get(pos); }

    public int nodeCount() { return nodes.size(); }

    public Set<Network> networks() { return Collections.unmodifiableSet(networks); }

    /** Positions awaiting a topology rebuild (pooled + in-progress cluster). */
    public int pendingCount() {
        // pending.size counts positions already visited; the frontier holds those queued but not
        // yet visited.
        return pool.size() + (pending != null ? pending.size + frontier.size() : 0);
    }

    public boolean hasDirtyWork() { return pending != null || !pool.isEmpty(); }

    /** Position-visits the last {@link #processTopology} call spent (bounded by budget). */
    public int visitsLastTick() { return visitsLastTick; }

    /**
     * Starts a routing tick: resets the shared routing visit budget.
     */
    public void beginRouteTick() {
        routeVisitsLeft = config.routeVisitsPerTick();
        routeComputedThisTick = false;
    }

    /**
     * Attempts to admit a routing pass of {@code n} visits. A pass that fits
     * the remaining budget always runs; the first pass of a tick runs even if
     * it exceeds the budget; everything else waits for the next tick.
     *
     * @return {@code true} if the caller may run its search now
     */
    boolean consumeRouteVisits(int n) {
        // The budget may go negative after an oversized first pass. For example, with 100 left, a
        // first pass of 150 leaves -50, and any later pass waits for beginRouteTick.
        if (n <= routeVisitsLeft || !routeComputedThisTick) {
            routeVisitsLeft -= n;
            routeComputedThisTick = true;
            return true;
        }
        return false;
    }

    /** The connected neighbor of {@code n} on {@code side}, if the arms agree. */
    PipeNode connectedNeighbor(PipeNode n, int side) {
        // A side connects only when both nodes have arms facing each other. A removed node never
        // connects.
        if (!Dir.has(n.armMask, side)) return null;
        PipeNode m = nodes.get(PosPacking.offset(n.pos, side));
        if (m == null || m.removed || !Dir.has(m.armMask, Dir.opposite(side))) return null;
        return m;
    }

    /** Creates a pipe node, replacing any node at the same position. */
    public PipeNode add(long pos, Tier tier, int armMask, Object owner) {
        // Replacement goes through remove, so the old node's network and listeners are updated
        // before the new node attaches.
        if (nodes.containsKey(pos)) remove(pos);
        PipeNode n = new PipeNode(this, pos, tier, armMask, owner);
        nodes.put(pos, n);
        attach(n);
        return n;
    }

    private void attach(PipeNode n) {
        // survey connected neighbors: any non-clean neighbor forces the
        // conservative split path
        Network only = null;
        boolean multiple = false;
        boolean touchesDirty = false;
        int smallerSum = 0;
        Network largest = null;
        List<Network> distinct = null;
        // distinct lists each clean neighbor network once. Pooled or pending neighbors only set
        // touchesDirty.
        for (int d = 0; d < 6; d++) {
            PipeNode m = connectedNeighbor(n, d);
            if (m == null) continue;
            if (m.state != PipeNode.STATE_CLEAN) { touchesDirty = true; continue; }
            Network net = m.network;
            if (only == null) only = net;
            else if (net != only) multiple = true;
            if (distinct == null) distinct = new ArrayList<>(2);
            if (!distinct.contains(net)) distinct.add(net);
        }
        // A dirty neighbor means the full component is unknown. Every touching network is split,
        // and the node waits in the pool.
        if (touchesDirty) {
            if (pending != null && touchesPending(n)) dissolvePending();
            if (distinct != null) for (Network net : distinct) dissolve(net);
            toPool(n);
            return;
        }
        // No connected neighbors: the node forms a one-member network.
        if (only == null) {
            Network net = newNetwork();
            net.add(n);
            publish(net);
            return;
        }
        // Leaf growth keeps the network object, and the revision bump stales revision-keyed
        // caches; listeners see the changed membership and ports.
        if (!multiple) {
            only.add(n);
            only.bump();
            checkOverload(only);
            notifyPublished(only);
            return;
        }
        // On equal sizes, the first network found in side order is kept as largest.
        for (Network net : distinct) {
            if (largest == null || net.size > largest.size) largest = net;
        }
        for (Network net : distinct) if (net != largest) smallerSum += net.size;
        // Example with limit 4096: sizes 3000, 2000 and 10 give a smaller sum of 2010, so they
        // merge. Sizes 5000, 3000 and 2000 give 5000, so they rebuild gradually.
        if (smallerSum <= config.syncMergeLimit()) {
            // synchronous merge: smaller networks fold into the largest
            for (Network net : distinct) {
                if (net == largest) continue;
                // add re-points each moved member's network and index to the largest network.
                for (int i = 0; i < net.size; i++) largest.add(net.members[i]);
                retire(net);
            }
            largest.add(n);
            largest.bump();
            checkOverload(largest);
            notifyPublished(largest);
        } else {
            // too big to merge synchronously: pool everything for gradual rebuild
            for (Network net : distinct) dissolve(net);
            toPool(n);
        }
    }

    private boolean touchesPending(PipeNode n) {
        for (int d = 0; d < 6; d++) {
            PipeNode m = connectedNeighbor(n, d);
            if (m != null && m.state == PipeNode.STATE_PENDING) return true;
        }
        return false;
    }

    /** Removes a pipe node. Leaves shrink their network in place. */
    public void remove(long pos) {
        // degree is counted from the node's own arms and its neighbors, so removing it from the
        // map first does not change the count.
        PipeNode n = nodes.remove(pos);
        if (n == null) return;
        int degree = 0;
        for (int d = 0; d < 6; d++) if (connectedNeighbor(n, d) != null) degree++;
        // Set after the degree count. Stale pool and frontier entries for this node are skipped by
        // the removed flag.
        n.removed = true;
        switch (n.state) {
            case PipeNode.STATE_CLEAN -> {
                Network net = n.network;
                // With at most one connection, removing the node cannot disconnect the remaining
                // members.
                if (degree <= 1 && net.size > 1) {
                    // a removed leaf cannot partition its network's survivors
                    net.removeMember(n);
                    net.bump();
                    notifyPublished(net);
                } else if (net.size == 1) {
                    net.removeMember(n);
                    retire(net);
                } else {
                    // An interior node may have been a bridge, so all survivors are pooled.
                    net.removeMember(n);
                    dissolve(net); // survivors are split conservatively
                }
            }
            case PipeNode.STATE_PENDING -> dissolvePending(); // node is in the cluster being built
            default -> { } // pool holds stale entries; processTopology skips them
        }
        // Listeners see the removal only after the partition has been updated.
        for (Listener l : listeners) l.onNodeRemoved(n);
    }

    /**
     * Changes a node's arm mask. Pure growth re-attaches the node; a lost
     * connection conservatively splits the network; pooled nodes wait for
     * the rebuild.
     */
    public void setArmMask(long pos, int mask) {
        PipeNode n = nodes.get(pos);
        if (n == null) return;
        // Only the six side bits are kept.
        mask &= 0x3f;
        if (mask == n.armMask) return;
        int before = n.connectionMask();
        n.armMask = mask;
        int after = n.connectionMask();
        // Connections also depend on neighbor arms, so an arm change can leave connections
        // unchanged.
        if (before == after) return; // arm toggled against a non-connectable side
        // True when any side connected before but not after.
        boolean lostEdge = (before & ~after) != 0;
        if (n.state == PipeNode.STATE_CLEAN) {
            if (lostEdge) {
                dissolve(n.network); // both sides reconsider their partition
            } else {
                Network net = n.network;
                // Pure growth: the node leaves its network and re-attaches, so attach can merge it
                // with newly connected networks.
                net.removeMember(n);
                if (net.size == 0) retire(net);
                else net.bump();
                n.state = PipeNode.STATE_POOL;
                attach(n);
            }
        } else if (n.state == PipeNode.STATE_PENDING) {
            dissolvePending();
            // Clean networks the node now touches must also be rebuilt with it.
            reconcilePoolNeighbors(n);
        } else {
            // already pooled: connected neighbors must be rebuilt as well
            reconcilePoolNeighbors(n);
        }
    }

    /** After a pooled position changes shape, neighbors it touches cannot extend. */
    private void reconcilePoolNeighbors(PipeNode n) {
        for (int d = 0; d < 6; d++) {
            PipeNode m = connectedNeighbor(n, d);
            if (m == null) continue;
            if (m.state == PipeNode.STATE_CLEAN) dissolve(m.network);
            else if (m.state == PipeNode.STATE_PENDING) dissolvePending();
        }
    }

    public void setTier(long pos, Tier tier) {
        PipeNode n = nodes.get(pos);
        if (n == null) return;
        n.tier = tier;
        // Segment capacity follows the new tier's rate in the graph's budget domain.
        n.segment.setCapacity(tier.ratePerTick(segmentDomain));
        for (PortSlot p : n.ports) if (p != null) p.onTierChanged(tier);
        // The bump stales revision-keyed caches. Pooled and pending nodes pick up the tier when
        // their network is published.
        if (n.state == PipeNode.STATE_CLEAN) n.network.bump();
    }

    /** Binds or clears the port on a side; a clean network updates its port list. */
    public void setPort(long pos, int side, PortSlot port) {
        PipeNode n = nodes.get(pos);
        if (n == null) return;
        PortSlot old = n.ports[side];
        if (old == port) return;
        n.ports[side] = port;
        // Only clean nodes feed a live port list. Other nodes' ports are collected by Network.add
        // at publication.
        if (n.state == PipeNode.STATE_CLEAN) {
            if (old != null) n.network.ports.remove(old);
            if (port != null) n.network.ports.add(port);
            n.network.bump();
        }
    }

    private Network newNetwork() {
        return new Network(this, ++networkIdCounter, nextRevision());
    }

    private void publish(Network net) {
        networks.add(net);
        checkOverload(net);
        notifyPublished(net);
    }

    private void notifyPublished(Network net) {
        for (Listener l : listeners) l.onPublished(net);
    }

    private void checkOverload(Network net) {
        // Strictly greater: with the default 65536, a network of 65536 members is not overloaded,
        // but one of 65537 is.
        net.overloaded = net.size > config.maxNetworkSize();
    }

    private void retire(Network net) {
        // The dead flag lets holders of an old reference notice retirement.
        net.dead = true;
        networks.remove(net);
        for (Listener l : listeners) l.onDissolved(net);
    }

    /** Pools all surviving members of a published network and retires it. */
    private void dissolve(Network net) {
        // Null or already retired is a no-op, so one change may dissolve the same network more
        // than once.
        if (net == null || net.dead) return;
        for (int i = 0; i < net.size; i++) {
            PipeNode m = net.members[i];
            m.network = null;
            m.indexInNetwork = -1;
            toPool(m);
        }
        net.size = 0;
        retire(net);
    }

    private void toPool(PipeNode n) {
        n.state = PipeNode.STATE_POOL;
        n.network = null;
        n.indexInNetwork = -1;
        // A node can be queued more than once. pollPool returns only entries still pooled and not
        // removed.
        pool.add(n);
    }

    /** Returns an in-progress cluster and its frontier to the pool. */
    private void dissolvePending() {
        if (pending == null) return;
        for (int i = 0; i < pending.size; i++) {
            PipeNode m = pending.members[i];
            m.network = null;
            m.indexInNetwork = -1;
            // Removed nodes are dropped here instead of being re-pooled.
            if (!m.removed) toPool(m);
        }
        for (PipeNode m : frontier) if (!m.removed) toPool(m);
        frontier.clear();
        pending = null;
    }

    /**
     * Bounded step of the gradual rebuild: visits at most
     * {@link GraphConfig#rebuildVisitsPerTick()} positions from the FIFO seed
     * queue. Completed clusters are published with fresh ids and revisions.
     *
     * @return the number of position-visits spent (equals {@link #visitsLastTick()})
     */
    public int processTopology() {
        return processTopology(config.rebuildVisitsPerTick());
    }

    /**
     * A budget of zero or less returns 0 without doing any work.
     */
    public int processTopology(int budget) {
        int used = 0;
        while (used < budget) {
            if (pending == null) {
                PipeNode seed = pollPool();
                if (seed == null) break;
                // Scratch cluster with revision 0. It consumes an id, but the published network
                // gets a fresh one.
                pending = new Network(this, ++networkIdCounter, 0L);
                seed.state = PipeNode.STATE_PENDING;
                frontier.add(seed);
            }
            while (used < budget && !frontier.isEmpty()) {
                PipeNode n = frontier.poll();
                // Every frontier poll costs one visit, even for removed entries.
                used++;
                if (n.removed) continue;
                // Members are appended directly rather than through Network.add, so they stay
                // pending until publication.
                if (pending.size == pending.members.length) {
                    pending.members = Arrays.copyOf(pending.members, pending.size * 2);
                }
                n.indexInNetwork = pending.size;
                pending.members[pending.size++] = n;
                for (int d = 0; d < 6; d++) {
                    PipeNode m = connectedNeighbor(n, d);
                    if (m == null) continue;
                    if (m.state == PipeNode.STATE_POOL) {
                        m.state = PipeNode.STATE_PENDING;
                        frontier.add(m);
                    } else if (m.state == PipeNode.STATE_CLEAN) {
                        // a touching published network is dissolved and its
                        // node joins the cluster being built
                        dissolve(m.network);
                        m.state = PipeNode.STATE_PENDING;
                        frontier.add(m);
                    }
                }
            }
            // A cluster is published only once its frontier is empty. If the budget ends
            // mid-cluster, pending carries over to the next call.
            if (frontier.isEmpty() && pending != null) {
                Network built = pending;
                pending = null;
                // Network.add marks each member clean and collects its ports. The new network gets
                // a nonzero revision from the counter.
                Network net = newNetwork();
                for (int i = 0; i < built.size; i++) net.add(built.members[i]);
                publish(net);
            }
        }
        visitsLastTick = used;
        return used;
    }

    private PipeNode pollPool() {
        PipeNode n;
        while ((n = pool.poll()) != null) {
            if (!n.removed && n.state == PipeNode.STATE_POOL) return n;
        }
        return null;
    }

    /** Runs the rebuild to completion. */
    public void rebuildFully() {
        while (hasDirtyWork()) processTopology(Integer.MAX_VALUE);
    }

    /** Walk over all nodes. */
    public void forEachNode(Consumer<PipeNode> c) { nodes.forEachValue(c); }
}
