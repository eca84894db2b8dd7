/*
 * Builds small item pipe graphs on the y 0 plane and checks how pipes join into networks and how
 * routes are chosen. Each pipe is a T1 node whose arm mask says which sides it reaches toward, and
 * neighbours link only where their arms face each other. Some topology changes take effect at
 * once, while the tests call processTopology before counting after others. Every route lookup
 * follows beginRouteTick, which starts the tick in which route searches may run.
 */
package dev.galranex.pipster.core;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.graph.GraphConfig;
import dev.galranex.pipster.core.graph.Network;
import dev.galranex.pipster.core.graph.PipeGraph;
import dev.galranex.pipster.core.graph.PipeNode;
import dev.galranex.pipster.core.graph.PosPacking;
import dev.galranex.pipster.core.graph.Route;
import dev.galranex.pipster.core.graph.RouteCache;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.tier.Tier;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Network partition and route choice of the pipe graph. */
class PipeGraphTest {
    // arm bits, one per side: 1 up, 2 north, 3 south, 4 west, 5 east
    private static final int N = 1 << 2, S = 1 << 3, W = 1 << 4, E = 1 << 5;

    /**
     * Not final, because the budget test swaps in a graph with a tighter config.
     */
    private PipeGraph graph = new PipeGraph(ResourceKind.ITEM, GraphConfig.DEFAULT);

    private PipeNode pipe(int x, int z, int arms) {
        // Each call adds one T1 node straight to the graph at (x, 0, z); every test pipe passes
        // null as the last argument.
        return graph.add(PosPacking.pack(x, 0, z), Tier.T1, arms, null);
    }

    /** A loop: 0-1-2 along the top, 0-3-4-5-2 around the bottom. */
    private PipeNode[] ring() {
        // Six pipes in two rows: the top row runs east-west and its ends turn south to meet the
        // bottom row, so r[0] reaches r[2] by 3 nodes along the top or 5 around the bottom.
        return new PipeNode[] {pipe(0, 0, E | S), pipe(1, 0, W | E), pipe(2, 0, W | S),
                pipe(0, 1, N | E), pipe(1, 1, W | E), pipe(2, 1, W | N)};
    }

    @Test
    void facingArmsJoinOneNetwork() {
        PipeNode a = pipe(0, 0, E), b = pipe(1, 0, W | E), c = pipe(2, 0, W);
        graph.processTopology();
        assertEquals(1, graph.networks().size());
        assertEquals(3, b.network().size());
        assertSame(a.network(), c.network());
    }

    @Test
    void pipeBridgingTwoNetworksMergesThem() {
        PipeNode a = pipe(0, 0, E), c = pipe(2, 0, W);
        assertEquals(2, graph.networks().size());
        // The bridging pipe faces both ends, so the two one-pipe networks become one network of
        // three without processTopology.
        pipe(1, 0, W | E);
        // a small merge is synchronous: no rebuild needed
        assertEquals(1, graph.networks().size());
        assertSame(a.network(), c.network());
        assertEquals(3, a.network().size());
    }

    @Test
    void removingMiddlePipeSplitsNetwork() {
        PipeNode a = pipe(0, 0, E), b = pipe(1, 0, W | E), c = pipe(2, 0, W);
        // Removing b leaves a and c each alone once the topology is processed.
        graph.remove(b.pos);
        graph.processTopology();
        assertEquals(2, graph.networks().size());
        assertNotSame(a.network(), c.network());
        assertEquals(1, a.network().size());
        assertEquals(1, c.network().size());
    }

    @Test
    void armsNotFacingEachOtherDoNotConnect() {
        // a's east arm meets b, but b reaches north and east, not west, so no link forms and a's
        // connection mask is 0.
        PipeNode a = pipe(0, 0, E), b = pipe(1, 0, N | E);
        graph.processTopology();
        assertEquals(0, a.connectionMask());
        assertEquals(2, graph.networks().size());
        assertNotSame(a.network(), b.network());
    }

    @Test
    void routeTakesFewestHops() {
        PipeNode[] r = ring();
        graph.beginRouteTick();
        // Fewest hops picks the three-node top row over the five-node bottom path.
        Route route = r[0].network().routes().get(r[0], r[2]);
        assertArrayEquals(new PipeNode[] {r[0], r[1], r[2]}, route.primary());
    }

    @Test
    void alternativeRouteAvoidsPrimaryInterior() {
        PipeNode[] r = ring();
        graph.beginRouteTick();
        RouteCache routes = r[0].network().routes();
        Route route = routes.get(r[0], r[2]);
        // The alternative shares no interior node with the primary, so it must take the bottom
        // path through r[3], r[4] and r[5].
        assertArrayEquals(new PipeNode[] {r[0], r[3], r[4], r[5], r[2]}, routes.alternative(route));
    }

    @Test
    void topologyChangeDropsCachedRoutes() {
        PipeNode[] r = ring();
        graph.beginRouteTick();
        Network net = r[0].network();
        Route first = net.routes().get(r[0], r[2]);
        // A repeated lookup returns the very same cached Route object.
        assertSame(first, net.routes().get(r[0], r[2]));
        // Giving r[1] a north arm and adding a south-facing pipe at (1, -1) attaches a new leaf
        // just north of it.
        graph.setArmMask(r[1].pos, W | E | N);
        pipe(1, -1, S); // leaf growth keeps the network but bumps its revision
        assertSame(net, r[0].network());
        // The network object is kept, but its routes are recomputed, so the old Route is no longer
        // returned.
        assertNotSame(first, net.routes().get(r[0], r[2]));
        graph.remove(r[1].pos); // the old route's interior leaves the network
        assertNull(net.routes().alternative(first));
    }

    @Test
    void leafGrowthPublishesTheNetworkToListeners() {
        PipeNode a = pipe(0, 0, E);
        List<Network> published = new ArrayList<>();
        graph.addListener(new PipeGraph.Listener() {
            @Override public void onPublished(Network network) { published.add(network); }
        });
        pipe(1, 0, W);
        // Attaching b as a leaf publishes exactly one network, a's.
        assertEquals(List.of(a.network()), published);
    }

    @Test
    void routeSearchOverTickBudgetWaitsForNextTick() {
        // With this config, two route searches on the ring do not fit into one tick.
        graph = new PipeGraph(ResourceKind.ITEM, new GraphConfig(4096, 65536, 4096, 16, 4));
        PipeNode[] r = ring(); // every search costs the network size, 6 visits
        RouteCache routes = r[0].network().routes();
        graph.beginRouteTick();
        assertNotNull(routes.get(r[0], r[2])); // the first pass of a tick always runs
        // The first search used up the tick's budget, so the reverse pair gets null until the next
        // beginRouteTick.
        assertNull(routes.get(r[2], r[0]));
        graph.beginRouteTick();
        assertNotNull(routes.get(r[2], r[0]));
    }

    @Test
    void insertTargetsSortByPriorityAndSkipExtractOnlyPorts() {
        PipeNode a = pipe(0, 0, E), b = pipe(1, 0, W);
        PortSlot low = port(a, 2, PortMode.INSERT, 1);
        PortSlot high = port(b, 2, PortMode.BOTH, 5);
        port(b, 3, PortMode.EXTRACT, 9);
        // Insert targets come highest priority first, 5 then 1, and the EXTRACT-only port is left
        // out despite its priority of 9.
        assertArrayEquals(new PortSlot[] {high, low}, a.network().sortedInsertTargets());
    }

    /**
     * Registers a port of the given mode and priority on one side of a node through setPort, so
     * the node's network sees it.
     */
    private PortSlot port(PipeNode n, int side, PortMode mode, int priority) {
        PortConfig c = new PortConfig();
        c.setMode(mode);
        c.setPriority(priority);
        PortSlot p = new PortSlot(n, side, ResourceKind.ITEM, c, new ResourceBuffer(0), 0);
        graph.setPort(n.pos, side, p);
        return p;
    }
}
