/*
 * Holds one dimension's transport: a PipeGraph and a TransportScheduler for each ResourceKind,
 * indexed by ordinal. register adds a conduit's node at its packed position and attaches it;
 * unregister removes it only while the graph still holds that exact node. Port refreshes are
 * queued without duplicates and drained at a configured count per tick in serviceTick, before the
 * schedulers run in ordinal order under one shared WorkBudget. Schedulers resolve ports through
 * resolve, which returns a tesseract side endpoint, null, or an endpoint from the provider lookup
 * after a claim check.
 */
package dev.galranex.pipster.transport;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.config.PipsterConfig;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.endpoint.EndpointResolver;
import dev.galranex.pipster.core.graph.PipeGraph;
import dev.galranex.pipster.core.graph.PipeNode;
import dev.galranex.pipster.core.graph.PosPacking;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.tesseract.TesseractSide;
import dev.galranex.pipster.core.transfer.TransportScheduler;
import dev.galranex.pipster.integration.ClaimGuard;
import dev.galranex.pipster.integration.PipsterEndpointProviders;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * All Pipster transport state for one dimension: a {@link PipeGraph} and {@link TransportScheduler}
 * per resource kind, the endpoint resolver, the claim watch set, and the throttled port refresh
 * queue (one budget governs every scheduler; they run in fixed kind order).
 */
public final class LevelTransport {

	private final TransportService service;
	private final ServerLevel level;
	/**
	 * The constructor fills slot ordinal() for each ResourceKind.
	 */
	private final PipeGraph[] graphs = new PipeGraph[4];
	private final TransportScheduler[] schedulers = new TransportScheduler[4];
	private final ArrayDeque<ConduitBlockEntity> refreshQueue = new ArrayDeque<>();
	/**
	 * Identity set mirroring refreshQueue membership, so a pipe waits in the queue at most once.
	 */
	private final Set<ConduitBlockEntity> queued = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * WeakHashMap-backed, so watching does not keep a block entity reachable.
	 */
	private final Set<ConduitBlockEntity> claimWatch = Collections.newSetFromMap(new WeakHashMap<>());

	LevelTransport(TransportService service, ServerLevel level) {
		this.service = service;
		this.level = level;
		for (ResourceKind k : ResourceKind.values()) {
			int i = k.ordinal();
			graphs[i] = new PipeGraph(k, PipsterConfig.get().graphConfig());
			// The resolver routes back to this level's resolve; a port whose last claim check
			// denied access reports CLAIM_PROTECTED instead of OFFLINE.
			schedulers[i] = new TransportScheduler(graphs[i], service.engine(), new EndpointResolver() {
				@Override public Endpoint resolve(dev.galranex.pipster.core.port.PortSlot port, ResourceDomain preferred) {
					return LevelTransport.this.resolve(port, preferred);
				}
				@Override public PortStatus unavailableStatus(dev.galranex.pipster.core.port.PortSlot port) {
					return dev.galranex.pipster.integration.ClaimGuard.lastDenied(port)
							? PortStatus.CLAIM_PROTECTED : PortStatus.OFFLINE;
				}
			}, service.introspector(), service.policy());
		}
	}

	public ServerLevel level() { return level; }
	public TransportService service() { return service; }
	public PipeGraph graph(ResourceKind k) { return graphs[k.ordinal()]; }
	public TransportScheduler scheduler(ResourceKind k) { return schedulers[k.ordinal()]; }

	// ---- pipe lifecycle -------------------------------------------------------------------------

	public void register(ConduitBlockEntity be) {
		BlockPos p = be.getBlockPos();
		PipeNode node = graph(be.kind()).add(PosPacking.pack(p.getX(), p.getY(), p.getZ()),
				be.tier(), be.armMask(), be);
		be.attach(node);
		be.onAttached(this);
	}

	public void unregister(ConduitBlockEntity be) {
		PipeNode n = be.node();
		if (n == null) return;
		PipeGraph g = graph(be.kind());
		// If another node now occupies the position, it is left in place.
		if (g.node(n.pos) == n) g.remove(n.pos);
		// Clearing the mark lets a later queueRefresh enqueue this pipe again.
		queued.remove(be);
	}

	/** Drops the pipe from its graph and adds it again. */
	public void reattach(ConduitBlockEntity be) {
		unregister(be);
		// Unregister runs first so the old node is gone before a new one is added at the same
		// packed position.
		register(be);
	}

	public void queueRefresh(ConduitBlockEntity be) {
		// add returns false when already marked, which skips the duplicate.
		if (queued.add(be)) refreshQueue.add(be);
	}

	void beginTick(long tick) {
		// Every scheduler begins the tick, even one that serviceTick later skips for lack of
		// budget.
		for (TransportScheduler s : schedulers) s.beginTick(tick);
	}

	// ---- claim watchlist ------------------------------------------------------------------------

	public void watchClaims(ConduitBlockEntity be, boolean watch) {
		if (watch) claimWatch.add(be); else claimWatch.remove(be);
	}

	// ---- tick -----------------------------------------------------------------------------------

	void serviceTick(long tick, WorkBudget work) {
		// Every RECHECK_TICKS (30 s at 20 ticks/s), watched pipes are re-queued so claim changes get
		// picked up.
		if (!claimWatch.isEmpty() && tick % ClaimGuard.RECHECK_TICKS == 0) {
			// Iterates a snapshot of the watch set.
			for (ConduitBlockEntity be : java.util.List.copyOf(claimWatch)) {
				if (!be.isRemoved()) queueRefresh(be);
			}
		}
		int n = PipsterConfig.get().portRefreshesPerTick;
		// Example: with portRefreshesPerTick at 4, at most 4 pipes refresh and the rest wait for
		// later ticks; a value of 0 or less refreshes none.
		while (n-- > 0 && !refreshQueue.isEmpty()) {
			ConduitBlockEntity be = refreshQueue.poll();
			queued.remove(be);
			// Removed or unloaded pipes leave the queue without a refresh.
			if (!be.isRemoved() && level.isLoaded(be.getBlockPos())) be.refresh(this);
		}
		for (TransportScheduler s : schedulers) {
			// The budget is checked before each scheduler, so lower-ordinal kinds spend first and
			// later kinds may miss a tick.
			if (work.exhausted()) break;
			s.serviceTick(tick, work);
		}
	}

	// ---- resolution -----------------------------------------------------------------------------

	private Endpoint resolve(dev.galranex.pipster.core.port.PortSlot port, ResourceDomain preferred) {
		if (!(port.node().owner instanceof ConduitBlockEntity be) || be.isRemoved()) return null;
		Direction dir = Direction.from3DDataValue(port.side());
		BlockPos np = be.getBlockPos().relative(dir);
		if (!level.isLoaded(np)) return null;
		if (port.facesTesseract()) {
			if (level.getBlockEntity(np) instanceof TesseractBlockEntity t && t.member() != null) {
				// The tesseract's side index is the opposite of the pipe's direction.
				TesseractSide side = t.member().side(be.kind(), dir.getOpposite().get3DDataValue());
				return new TesseractSideEndpoint(service.channelService(), side, be.kind(),
						preferred != null ? preferred : dev.galranex.pipster.core.resource.BudgetScale.budgetDomain(be.kind()));
			}
			// A tesseract-facing port never falls through to the world providers.
			return null;
		}
		// no endpoint where a claim denies the pipe owner access
		if (dev.galranex.pipster.integration.ClaimGuard.deniesCached(
				port, level, be.owner(), be.getBlockPos(), np)) return null;
		return PipsterEndpointProviders.lookup().find(level, np, dir.getOpposite(),
				be.kind(), preferred, be.cache(port.side()),
				() -> scheduler(be.kind()).wake(port));
	}
}
