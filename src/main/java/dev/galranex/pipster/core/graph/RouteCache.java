package dev.galranex.pipster.core.graph;

import dev.galranex.pipster.core.util.LongObjMap;

import java.util.Arrays;

/**
 * Bounded LRU {@link Route} cache for one {@link Network}. Two properties
 * matter:
 *
 * <ul>
 *   <li><b>Bounded.</b> On a large network {@code (src,dst)} pairs are
 *       effectively unbounded, so this cache has a hard cap and evicts
 *       least-recently-used.</li>
 *   <li><b>Generation safe.</b> {@code Network.revision} is checked on every
 *       {@link #get}; mismatch clears the cache so a topology mutation can
 *       never serve a stale route.</li>
 * </ul>
 *
 * Route-request BFS traversal is separately metered through
 * {@link PipeGraph#consumeRouteVisits} so it can never starve the tick's
 * other work under a sustained miss storm.
 */
public final class RouteCache {

    private final Network network;
    private final int capacity;
    private final LongObjMap<Entry> map = new LongObjMap<>(64);

    // doubly linked LRU
    private Entry head;
    private Entry tail;
    /**
     * -1 never equals a live revision, so the first validate() syncs to the network.
     */
    private long revision = -1;

    // BFS scratch arrays indexed by node.indexInNetwork, stamped per query so
    // clearing is O(1): stamp[i] == currentStamp means visited. The arrays are
    // sized from network.size and recreated on growth; the stamps are cleared
    // on the rare stamp wrap.
    private int[] stamp = new int[0];
    private int[] parent = new int[0];
    private int[] queue = new int[0];
    private int currentStamp;

    RouteCache(Network network, int capacity) {
        this.network = network;
        this.capacity = capacity;
    }

    public int size() {
        return map.size();
    }

    private void validate() {
        if (revision != network.revision) {
            map.clear();
            head = tail = null;
            revision = network.revision;
        }
    }

    /** Returns a route src -> dst, or {@code null} if none exists. */
    public Route get(PipeNode src, PipeNode dst) {
        validate();
        // Indices are only meaningful inside this network's members array, so nodes from another
        // network get no route.
        if (src.network != network || dst.network != network) return null;
        // Source index in the high 32 bits, destination in the low 32; the mask stops the
        // destination's sign bits from overwriting the source half. Example: src 3, dst 5 gives
        // 0x0000000300000005. Keys are directional, so (a,b) and (b,a) are cached separately.
        long key = ((long) src.indexInNetwork << 32) | (dst.indexInNetwork & 0xffffffffL);
        Entry e = map.get(key);
        if (e != null) {
            touch(e);
            return e.route;
        }
        // Miss: compute BFS, metered.
        if (!network.graph.consumeRouteVisits(network.size)) return null;
        PipeNode[] path = bfs(src, dst, null);
        // Unreachable pairs are not cached; each later query for them runs a metered BFS again.
        if (path == null) return null;
        Route r = new Route(path);
        e = new Entry(key, r);
        map.put(key, e);
        linkFront(e);
        // The new entry sits at the head, so eviction drops the tail, which is the least recently
        // used. At most one entry is over the cap at a time.
        if (map.size() > capacity) evict();
        return r;
    }

    /** Computes (once) the alternative path avoiding the primary's interior. */
    public PipeNode[] alternative(Route r) {
        validate();
        // A route from before a topology change may hold nodes that left this network; their
        // indices no longer point into its members.
        for (PipeNode p : r.primary) if (p.network != network) return null;
        if (r.alternativeComputed) return r.alternative;
        // Two nodes or fewer means src and dst are adjacent or the same, so there is nothing to
        // route around.
        if (r.primary.length <= 2) { // no interior to avoid
            r.alternativeComputed = true;
            return null;
        }
        // The computed flag is set only after the budget is granted, so a refusal leaves it false
        // and a later call retries.
        if (!network.graph.consumeRouteVisits(network.size)) return null; // retry later
        r.alternativeComputed = true;
        r.alternative = bfs(r.primary[0], r.primary[r.primary.length - 1], r.primary);
        return r.alternative;
    }

    /**
     * Breadth-first shortest path from {@code src} to {@code dst} restricted
     * to this network's members, optionally avoiding {@code blocked}'s
     * interior nodes. Neighbor traversal uses
     * {@link PipeGraph#connectedNeighbor}.
     *
     * <p>Visited state lives in reused, index-stamped arrays:
     * {@code stamp[i] == currentStamp} marks node {@code i} visited, so each
     * call only re-stamps the nodes it touches.
     */
    private PipeNode[] bfs(PipeNode src, PipeNode dst, PipeNode[] blocked) {
        ensureScratch();
        int s = currentStamp;
        if (blocked != null) {
            for (int i = 1; i < blocked.length - 1; i++) {
                // Pre-stamping the interior as visited keeps the search out of it. Index 0 and the
                // last index are left open so the endpoints stay reachable.
                stamp[blocked[i].indexInNetwork] = s;
            }
        }
        int qh = 0, qt = 0;
        int si = src.indexInNetwork;
        int di = dst.indexInNetwork;
        stamp[si] = s;
        parent[si] = -1;
        queue[qt++] = si;
        // When src == dst the loop is skipped and the path is the single node.
        boolean found = (si == di);

        while (qh < qt && !found) {
            int ci = queue[qh++];
            PipeNode c = network.members[ci];
            for (int d = 0; d < 6; d++) {
                PipeNode m = network.graph.connectedNeighbor(c, d);
                if (m == null || m.network != network) continue;
                int mi = m.indexInNetwork;
                if (stamp[mi] == s) continue;
                stamp[mi] = s;
                parent[mi] = ci;
                if (mi == di) {
                    found = true;
                    // The parent link is written before the break, so the path can be rebuilt. BFS
                    // order makes this a shortest path in hops.
                    break;
                }
                queue[qt++] = mi;
            }
        }
        if (!found) return null;
        int len = 0;
        // First pass counts the hops, second fills the array from the end, giving src first and
        // dst last.
        for (int i = di; i != -1; i = parent[i]) len++;
        PipeNode[] path = new PipeNode[len];
        int k = len;
        for (int i = di; i != -1; i = parent[i]) path[--k] = network.members[i];
        return path;
    }

    /** Grows (or resets) the scratch arrays for the current network size. */
    private void ensureScratch() {
        int n = network.size;
        if (stamp.length < n) {
            // Next power of two strictly above n, at least 16: n=100 gives 128 and n=128 gives
            // 256. Every node is stamped before it is enqueued, so qt never exceeds n.
            int cap = Math.max(16, Integer.highestOneBit(n) << 1);
            stamp = new int[cap];
            parent = new int[cap];
            queue = new int[cap];
            // New arrays are all zeros. Restarting at 0 means the increment below yields 1, which
            // never matches an unvisited slot.
            currentStamp = 0;
        }
        if (++currentStamp == Integer.MAX_VALUE) {
            // Stamp counter wrapped: clear and restart so a stale stamp can
            // never alias a fresh value.
            Arrays.fill(stamp, 0);
            currentStamp = 1;
        }
    }

    // --- LRU plumbing -------------------------------------------------------

    private void touch(Entry e) {
        // The head is already the most recent entry, so there is nothing to move.
        if (e == head) return;
        unlink(e);
        linkFront(e);
    }

    private void linkFront(Entry e) {
        e.prev = null;
        e.next = head;
        if (head != null) head.prev = e;
        head = e;
        if (tail == null) tail = e;
    }

    private void unlink(Entry e) {
        if (e.prev != null) e.prev.next = e.next; else head = e.next;
        if (e.next != null) e.next.prev = e.prev; else tail = e.prev;
        e.next = e.prev = null;
    }

    private void evict() {
        Entry e = tail;
        if (e == null) return;
        unlink(e);
        map.remove(e.key);
    }

    private static final class Entry {
        final long key;
        final Route route;
        Entry prev, next;
        Entry(long key, Route route) {
            this.key = key;
            this.route = route;
        }
    }
}
