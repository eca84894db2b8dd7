package dev.galranex.pipster.core.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.endpoint.EndpointResolver;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.filter.ResourceIntrospector;
import dev.galranex.pipster.core.graph.Network;
import dev.galranex.pipster.core.graph.PipeGraph;
import dev.galranex.pipster.core.graph.PipeNode;
import dev.galranex.pipster.core.graph.Route;
import dev.galranex.pipster.core.port.Distribution;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.port.RedstoneMode;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tx.Tx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transport scheduler. Source ports are kept on a timing wheel of WHEEL
 * buckets indexed by tick; only the buckets since the last serviced tick
 * are scanned.
 *
 * One serviceTick call:
 *   1. processes pending topology work and begins the route tick
 *   2. collects carried-over ports and the ports due by this tick
 *   3. services each due port at most once:
 *      a. drains the port buffer into targets
 *      b. extracts from the source (filter, quantity, rate limit, budget)
 *         and inserts into targets (priority, distribution, filter,
 *         capacity, budget)
 *   4. reschedules each serviced port according to its result
 *
 * Ports still due when the work budget runs out are kept in the carry queue
 * and serviced first in the next call.
 */
public final class TransportScheduler {

	/** Timing-wheel slot count; must be a power of two. */
	private static final int WHEEL = 128;
	/** Maximum number of candidate keys collected per source scan. */
	private static final int MAX_CANDIDATES = 8;

	private final PipeGraph graph;
	private final TransferEngine engine;
	private final EndpointResolver resolver;
	private final ResourceIntrospector introspector;
	private final TransportPolicy policy;

	private final Bucket[] wheel = new Bucket[WHEEL];
	/** Due endpoints left behind after a serviceTick's work budget runs out. */
	private final ArrayDeque<PortSlot> carry = new ArrayDeque<>();

	private static final class Bucket {
		PortSlot[] ports = new PortSlot[8];
		long[] ticks = new long[8];
		int size;

		void add(PortSlot p, long tick) {
			if (size == ports.length) {
				ports = Arrays.copyOf(ports, size * 2);
				ticks = Arrays.copyOf(ticks, size * 2);
			}
			ports[size] = p;
			ticks[size++] = tick;
		}

		/** Compacts future entries while moving due entries to {@code out}. */
		void collect(long now, List<PortSlot> out) {
			int w = 0;
			for (int i = 0; i < size; i++) {
				PortSlot p = ports[i];
				long t = ticks[i];
				// A port may sit in several buckets, but only the entry matching its current
				// scheduledTick is live. That means a port is collected at most once per schedule.
				if (p.scheduledTick != t) {
					continue; // stale duplicate from an earlier schedule call
				}
				if (t <= now) {
					out.add(p);
				} else {
					ports[w] = p;
					ticks[w++] = t;
				}
			}
			// Clears the vacated tail so collected ports are not kept reachable by the bucket.
			Arrays.fill(ports, w, size, null);
			size = w;
		}
	}

	private final List<PortSlot> dueScratch = new ArrayList<>();
	/** Latest serviced server tick. It bounds the wheel-bucket range to scan. */
	private long lastServicedTick = Long.MIN_VALUE;
	/** Tick most recently passed to beginTick or serviceTick. */
	private long currentTick;

	private final Charges charges = new Charges();
	private final List<ResourceKey> candidateKeys = new ArrayList<>(MAX_CANDIDATES);
	private long[] candidateAmounts = new long[MAX_CANDIDATES];
	private PortSlot[] orderScratch = new PortSlot[16];

	public static final class Stats {
		public int portsServiced;
		public int transfers;
		public long moved;
		public int deferred;
		/** Topology visits reported by the graph for this tick. */
		public int topologyVisits;

		void reset() {
			portsServiced = 0;
			transfers = 0;
			moved = 0;
			deferred = 0;
			topologyVisits = 0;
		}
	}

	private final Stats stats = new Stats();

	public TransportScheduler(PipeGraph graph, TransferEngine engine, EndpointResolver resolver,
			ResourceIntrospector introspector, TransportPolicy policy) {
		this.graph = graph;
		this.engine = engine;
		this.resolver = resolver;
		this.introspector = introspector;
		this.policy = policy;
		for (int i = 0; i < WHEEL; i++) {
			wheel[i] = new Bucket();
		}
		// Publication wakes every source port, which also ends the 64-tick waits of overloaded or
		// rebuilding networks early.
		graph.addListener(new PipeGraph.Listener() {
			@Override
			public void onPublished(Network network) {
				for (PortSlot p : network.ports()) {
					if (p.isSourceCandidate()) {
						wake(p);
					}
				}
			}
		});
	}

	public PipeGraph graph() {
		return graph;
	}

	public TransferEngine engine() {
		return engine;
	}

	public Stats stats() {
		return stats;
	}

	/** Resets a source port's backoff and schedules it for the next service tick. */
	public void wake(PortSlot p) {
		if (!p.isSourceCandidate()) {
			return;
		}
		p.backoff.reset();
		schedule(p, nextServiceTick());
	}

	/** First server tick that may still be simulated. */
	private long nextServiceTick() {
		// Before the first serviceTick, the tick from beginTick is used.
		return lastServicedTick == Long.MIN_VALUE ? currentTick : lastServicedTick + 1;
	}

	private void schedule(PortSlot p, long when) {
		long earliest = nextServiceTick();
		if (when < earliest) {
			when = earliest;
		}
		if (p.scheduledTick == when) {
			return;
		}
		// A port keeps its earliest pending tick, and a request for a later tick is dropped. An
		// entry replaced by an earlier tick stays in its bucket until collect skips it as stale.
		if (p.scheduledTick >= earliest && p.scheduledTick < when) {
			return; // already scheduled for an earlier pending tick
		}
		p.scheduledTick = when;
		// WHEEL is a power of two, so the mask picks the bucket, also for negative ticks. For
		// example, tick 130 lands in bucket 2, as do ticks 2 and 258. collect compares the stored
		// tick, so entries for later turns stay put.
		wheel[(int) (when & (WHEEL - 1))].add(p, when);
	}

	/** Invalidates the network's target cache and wakes the port. */
	public void portChanged(PortSlot p) {
		Network n = p.node().network();
		if (n != null) {
			n.invalidateTargets();
		}
		wake(p);
	}

	/** Per-server-tick hook: records the current tick. */
	public void beginTick(long tick) {
		currentTick = tick;
	}

	/** Services due endpoints while {@code work} still has capacity. */
	public void serviceTick(long tick, WorkBudget work) {
		currentTick = tick;
		stats.reset();
		stats.topologyVisits = graph.processTopology();
		graph.beginRouteTick();
		List<PortSlot> due = dueScratch;
		due.clear();
		// Carried ports go ahead of newly due ones, so a port deferred by the budget is not
		// starved.
		due.addAll(carry);
		carry.clear();
		// Scan the buckets since the last serviced tick, at most one full wheel turn.
		long from = lastServicedTick == Long.MIN_VALUE || tick - lastServicedTick >= WHEEL
				? tick - WHEEL + 1 : lastServicedTick + 1;
		for (long k = from; k <= tick; k++) {
			wheel[(int) (k & (WHEEL - 1))].collect(tick, due);
		}
		lastServicedTick = tick;
		for (int i = 0; i < due.size(); i++) {
			PortSlot p = due.get(i);
			// A port can be listed twice, from the carry queue and from a wheel entry, but it is
			// serviced at most once per tick.
			if (p.node().isRemoved() || p.servicedTick == tick) {
				continue;
			}
			if (!work.tryEndpointAttempt()) {
				// Stable carry in FIFO order: the next iteration resumes exactly
				// where this one stopped.
				for (int j = i; j < due.size(); j++) {
					PortSlot q = due.get(j);
					q.setStatus(PortStatus.WORK_DEFERRED);
					// Setting scheduledTick to tick + 1 makes any wheel entries for this port
					// stale. A wake() before the next call then finds the tick already set and
					// adds nothing, so the carry queue alone brings the port back.
					q.scheduledTick = tick + 1;
					carry.add(q);
				}
				// Counts every remaining entry, including ones that would have been skipped as
				// removed or already serviced.
				stats.deferred += due.size() - i;
				return;
			}
			stats.portsServiced++;
			p.servicedTick = tick;
			serviceSource(p, tick, work);
		}
	}

	private enum Result { MOVED, WAIT, BLOCKED, IDLE }

	/**
	 * Precedence MOVED > WAIT > BLOCKED > IDLE. A single successful transfer makes the whole
	 * service count as progress and resets backoff.
	 */
	private static Result combine(Result a, Result b) {
		if (a == Result.MOVED || b == Result.MOVED) return Result.MOVED;
		if (a == Result.WAIT || b == Result.WAIT) return Result.WAIT;
		if (a == Result.BLOCKED || b == Result.BLOCKED) return Result.BLOCKED;
		return Result.IDLE;
	}

	private void serviceSource(PortSlot p, long tick, WorkBudget work) {
		if (!p.isSourceCandidate()) {
			p.setStatus(PortStatus.IDLE);
			return;
		}
		Network n = p.node().network();
		if (n == null) {
			p.setStatus(PortStatus.PAUSED_REBUILD);
			schedule(p, tick + 1);
			return;
		}
		if (n.isOverloaded()) {
			// Do not poll an overloaded network every tick; publication of a
			// network wakes its source ports.
			p.setStatus(PortStatus.NETWORK_OVERLOADED);
			schedule(p, tick + 64);
			return;
		}
		if (p.isQuarantined(tick)) {
			p.setStatus(PortStatus.QUARANTINED);
			schedule(p, tick + 64);
			return;
		}

		Result r = Result.IDLE;
		if (!p.buffer().isEmpty()) {
			r = drainBuffer(p, n, tick, work);
		}
		// Extraction is skipped when draining had to wait, so new content is not pulled into a
		// buffer still being emptied.
		if (p.config().mode().extracts() && r != Result.WAIT) {
			r = combine(r, extract(p, n, tick, work));
		}
		switch (r) {
			case MOVED -> {
				p.backoff.reset();
				schedule(p, tick + 1);
			}
			case WAIT -> schedule(p, tick + 1);
			case BLOCKED -> schedule(p, tick + p.backoff.fail(p.seed()));
			case IDLE -> {
				// A port that is no longer a source candidate is not rescheduled; it returns only
				// through wake().
				if (p.isSourceCandidate()) {
					// Configured for transport, but there is nothing movable yet.
					schedule(p, tick + p.backoff.fail(p.seed()));
				}
			}
		}
	}

	// -- a: drain port buffer -------------------------------------------

	private Result drainBuffer(PortSlot p, Network n, long tick, WorkBudget work) {
		ResourceBuffer buf = p.buffer();
		Result result = Result.BLOCKED;
		// Copied because deliver and drain remove from the buffer while it is iterated.
		for (ResourceBuffer.Entry e : List.copyOf(buf.entries())) {
			ResourceKey key = e.key();
			if (!key.isResolved()) {
				continue;
			}
			// FLAG_HOPPED is set on content accepted from a channel. Such content is treated as
			// already hopped and is kept from Tesseract-facing targets.
			boolean hopped = (e.flags() & ResourceBuffer.FLAG_HOPPED) != 0;
			if (!domainAllowed(n, key.domain())) {
				p.setStatus(PortStatus.DOMAIN_MISMATCH);
				continue;
			}
			// Offers the whole buffered amount of this key at once.
			Result r = deliver(p, n, null, key, buf.amount(key), hopped, tick, work);
			result = combine(result, r);
			if (r == Result.WAIT) {
				break;
			}
		}
		// If no target took the buffered content, return the first entry to the
		// extracting source, unless that entry carries either buffer flag.
		if (!buf.isEmpty() && result == Result.BLOCKED && p.config().mode().extracts()) {
			Endpoint src = resolver.resolve(p, n.activeDomain());
			ResourceBuffer.Entry e = buf.first();
			if (src != null && e != null
					&& (e.flags() & (ResourceBuffer.FLAG_HOPPED | ResourceBuffer.FLAG_INGRESS)) == 0
					&& src.domain().equals(e.key().domain())) {
				charges.clear();
				long back = engine.drain(buf, e.key(), src, e.amount(), charges, tick);
				if (back > 0) {
					result = Result.MOVED;
				}
			}
		}
		return result;
	}

	private boolean domainAllowed(Network n, ResourceDomain d) {
		// Only gas networks are limited to one domain. A null active domain accepts any, and the
		// first gas transfer locks it.
		return graph.kind() != ResourceKind.GAS || n.activeDomain() == null || n.activeDomain().equals(d);
	}

	// -- extraction / movement -----------------------------------------

	private Result extract(PortSlot p, Network n, long tick, WorkBudget work) {
		if (!p.redstoneAllows()) {
			p.setStatus(p.config().redstone() == RedstoneMode.COMPUTER
					? PortStatus.COMPUTER_OFF : PortStatus.REDSTONE_BLOCKED);
			return Result.BLOCKED;
		}
		Endpoint src = resolver.resolve(p, n.activeDomain());
		if (src == null) {
			p.setStatus(resolver.unavailableStatus(p));
			return Result.BLOCKED;
		}
		if (!domainAllowed(n, src.domain())) {
			p.setStatus(PortStatus.DOMAIN_MISMATCH);
			return Result.BLOCKED;
		}
		if (!src.supportsExtraction() || !policy.allowsActiveExtraction(src.domain())) {
			return Result.IDLE;
		}
		// A non-transactional source waits until the port buffer has been drained.
		if (!(src instanceof TransactionalEndpoint) && !p.buffer().isEmpty()) {
			return Result.WAIT;
		}
		if (p.budget().available(tick) <= 0 || rateLimitLeft(p, tick) <= 0) {
			p.setStatus(PortStatus.BUDGET_EXHAUSTED);
			return Result.WAIT;
		}

		// Collect up to MAX_CANDIDATES filtered keys, resuming at the port's scan cursor.
		candidateKeys.clear();
		// An array so the lambda can count. It always equals candidateKeys.size(), which keeps the
		// candidateAmounts index in range; returning false ends the scan at MAX_CANDIDATES.
		int[] count = {0};
		int start = p.scanCursor;
		int next = src.scan(start, (candidate, amount) -> {
			if (amount <= 0) {
				return true;
			}
			if (!p.config().filter().test(p.config().installedFilterCard(), candidate, introspector)) {
				return true;
			}
			int idx = candidateKeys.indexOf(candidate);
			if (idx >= 0) {
				candidateAmounts[idx] += amount;
				return true;
			}
			candidateKeys.add(candidate);
			candidateAmounts[count[0]++] = amount;
			return count[0] < MAX_CANDIDATES;
		}, work);
		p.scanCursor = next;
		if (candidateKeys.isEmpty()) {
			// SOURCE_EMPTY only when a scan starting at cursor 0 also ended at 0.
			p.setStatus(start == 0 && next == 0 ? PortStatus.SOURCE_EMPTY : PortStatus.FILTER_BLOCKED);
			// A finished scan backs off. An interrupted scan or a spent work budget retries next
			// tick.
			return next == 0 && !work.exhausted() ? Result.BLOCKED : Result.WAIT;
		}

		Result result = Result.BLOCKED;
		for (int i = 0; i < candidateKeys.size(); i++) {
			ResourceKey key = candidateKeys.get(i);
			long avail = candidateAmounts[i];
			long allowed = sourceAllowance(p, src, key, avail, work);
			// Out of endpoint work, so retry next tick instead of backing off.
			if (allowed == Long.MIN_VALUE) {
				result = combine(result, Result.WAIT);
				continue;
			}
			if (allowed <= 0) {
				continue;
			}
			Result r = deliver(p, n, src, key, allowed, false, tick, work);
			result = combine(result, r);
			if (p.isQuarantined(tick)) {
				return Result.BLOCKED;
			}
			if (p.budget().available(tick) <= 0 || rateLimitLeft(p, tick) <= 0) {
				return result;
			}
		}
		return result;
	}

	private long rateLimitLeft(PortSlot p, long tick) {
		long lim = p.config().effectiveRateLimit();
		if (lim <= 0) {
			return Long.MAX_VALUE;
		}
		// For example, a limit of 100 with 70 already moved this tick leaves 30. A limit of 0 or
		// less means unlimited.
		return Math.max(0, lim - p.movedInTick(tick));
	}

	/**
	 * Source-side quantity constraints: the filter's source reserve and, for
	 * energy, the configured reserve. {@code MIN_VALUE} means a live-amount
	 * lookup ran out of endpoint work.
	 */
	private long sourceAllowance(PortSlot p, Endpoint src, ResourceKey key, long avail, WorkBudget work) {
		long allowed = avail;
		CardTier card = p.config().installedFilterCard();
		long reserve = 0;
		if (card.supportsQuantity()) {
			int idx = p.config().filter().firstMatch(card, key, introspector);
			FilterRule r = idx >= 0 ? p.config().filter().rule(idx) : null;
			if (r != null && p.config().filter().allowList()
					&& r.quantityMode() == FilterRule.QuantityMode.SOURCE_RESERVE) {
				reserve = Math.max(reserve, r.quantity());
			}
		}
		if (graph.kind() == ResourceKind.ENERGY) {
			reserve = Math.max(reserve, p.config().effectiveReserve());
		}
		if (reserve > 0) {
			long have = src.amountOf(key, work);
			// INCOMPLETE means out of endpoint work, and UNSUPPORTED means the amount cannot be read.
			if (have == Endpoint.INCOMPLETE) {
				return Long.MIN_VALUE;
			}
			if (have == Endpoint.UNSUPPORTED) {
				p.setStatus(PortStatus.RULE_UNAVAILABLE);
				return 0;
			}
			// For example, have 100 with reserve 30 allows at most 70, and have 20 allows 0.
			allowed = Math.min(allowed, Math.max(0, have - reserve));
		}
		return allowed;
	}

	/** Target-side stock goal: never insert beyond the configured stock target. */
	private long targetAllowance(PortSlot t, Endpoint dst, ResourceKey key, long amount, WorkBudget work) {
		CardTier card = t.config().installedFilterCard();
		if (!card.supportsQuantity() || !t.config().filter().allowList()) {
			return amount;
		}
		int idx = t.config().filter().firstMatch(card, key, introspector);
		FilterRule r = idx >= 0 ? t.config().filter().rule(idx) : null;
		if (r == null || r.quantityMode() != FilterRule.QuantityMode.TARGET_STOCK) {
			return amount;
		}
		long have = dst.amountOf(key, work);
		if (have == Endpoint.INCOMPLETE) {
			return Long.MIN_VALUE;
		}
		if (have == Endpoint.UNSUPPORTED) {
			t.setStatus(PortStatus.RULE_UNAVAILABLE);
			return 0;
		}
		// For example, a stock target of 64 with 40 present caps an offer of 100 at 24.
		return Math.min(amount, Math.max(0, r.quantity() - have));
	}

	/** Delivers from the source endpoint, or from the port buffer when {@code src} is null. */
	private Result deliver(PortSlot p, Network n, Endpoint src, ResourceKey key, long amount,
			boolean hopped, long tick, WorkBudget work) {
		PortSlot[] targets = n.sortedInsertTargets();
		if (targets.length == 0) {
			p.setStatus(PortStatus.NO_TARGETS);
			return Result.BLOCKED;
		}
		long remaining = amount;
		boolean any = false;
		boolean wait = false;
		boolean filterBlocked = false;
		boolean full = false;
		boolean indivisible = false;

		// same-priority groups, each in the source's distribution order
		int i = 0;
		while (i < targets.length && remaining > 0) {
			int prio = targets[i].config().priority();
			int j = i;
			while (j < targets.length && targets[j].config().priority() == prio) {
				j++;
			}
			int groupSize = j - i;
			PortSlot[] order = orderGroup(p, n, targets, i, groupSize);
			for (int k = 0; k < groupSize && remaining > 0; k++) {
				PortSlot t = order[k];
				// Never deliver back to the source port or to a port sharing its group key.
				if (t == p || t.groupKey() == p.groupKey()) {
					continue;
				}
				if (!t.config().mode().inserts() || !t.redstoneAllows() || t.isQuarantined(tick)) {
					continue;
				}
				if (hopped && t.facesTesseract()) {
					continue; // hop guard: a transferred resource never re-enters a Tesseract buffer
				}
				if (!t.config().filter().test(t.config().installedFilterCard(), key, introspector)) {
					filterBlocked = true;
					continue;
				}
				// When slot visits run out the delivery becomes WAIT. Lower-priority groups are
				// then not tried this tick, so priority order holds.
				if (!work.canVisitSlot()) {
					wait = true;
					break;
				}
				Endpoint dst = resolver.resolve(t, key.domain());
				if (dst == null || !dst.domain().equals(key.domain()) || !dst.supportsInsertion()) {
					continue;
				}
				Route route = n.routes().get(p.node(), t.node());
				// A route not yet computed is retried next tick rather than treated as a blocked
				// target.
				if (route == null) {
					wait = true;
					stats.deferred++;
					continue;
				}
				long want = targetAllowance(t, dst, key, remaining, work);
				if (want == Long.MIN_VALUE) {
					wait = true;
					continue;
				}
				want = Math.min(want, rateLimitLeft(p, tick));
				if (want <= 0) {
					continue;
				}

				// Try the route's primary path first, then the network's alternative path.
				boolean movedToTarget = false;
				for (int attempt = 0; attempt < 2 && want > 0; attempt++) {
					PipeNode[] path = attempt == 0 ? route.primary() : n.routes().alternative(route);
					if (path == null || Route.bottleneck(path, tick) == 0) {
						continue;
					}
					// Charges are rebuilt per path: the source budget, every segment on the path,
					// then the target budget.
					charges.clear().source(p.budget());
					for (PipeNode seg : path) {
						charges.transit(seg.segment);
					}
					charges.transit(t.budget());
					if (charges.limit(key.domain(), tick) <= 0) {
						full = true;
						continue;
					}
					long moved = src == null
							? engine.drain(p.buffer(), key, dst, want, charges, tick)
							: engine.move(src, dst, key, want, charges, p.buffer(), tick);
					TransferEngine.Outcome o = engine.lastOutcome();
					indivisible |= o.sourceIndivisible;
					if (o.sourceAnomaly) {
						// A source anomaly quarantines the source and ends delivery to all
						// targets.
						p.quarantine(tick + policy.quarantineTicks(), o.reason);
						return Result.BLOCKED;
					}
					if (o.targetAnomaly) {
						t.quarantine(tick + policy.quarantineTicks(), o.reason);
					}
					if (moved > 0) {
						movedToTarget = true;
						any = true;
						remaining -= moved;
						want -= moved;
						stats.transfers++;
						stats.moved += moved;
						p.recordMoved(tick, moved);
						t.recordMoved(tick, moved);
						if (graph.kind() == ResourceKind.GAS && n.activeDomain() == null) {
							n.setActiveDomain(key.domain());
						}
						// The round-robin cursor moves one past the target that received, so the
						// next delivery starts with its neighbour.
						p.roundRobinCursor = indexInGroup(targets, i, groupSize, t) + 1;
						p.stickyTarget = t;
					}
					// Leftover in the buffer is drained first on the next service, before more of
					// this key is extracted.
					if (src != null && o.extracted > 0 && p.buffer().amount(key) > 0) {
						// Part of the extracted amount stayed in the port buffer;
						// stop delivering this key.
						remaining = 0;
						break;
					}
					// Only a partial move over the primary path with budget left falls through to
					// the alternative path.
					if (moved == 0 || o.targetAnomaly || p.budget().available(tick) <= 0) {
						break;
					}
				}
				if (!movedToTarget) {
					full = true;
					// A target that took nothing stops being sticky, so STICKY falls back to
					// round-robin order.
					if (p.stickyTarget == t) {
						p.stickyTarget = null;
					}
				}
				if (p.budget().available(tick) <= 0) {
					break;
				}
			}
			if (wait) {
				break;
			}
			i = j;
		}
		if (any) {
			p.setStatus(PortStatus.ACTIVE);
			return Result.MOVED;
		}
		if (wait) {
			return Result.WAIT;
		}
		// Status precedence: indivisible, then full, then filter-blocked, else no targets.
		p.setStatus(indivisible ? PortStatus.SOURCE_INDIVISIBLE
				: full ? PortStatus.TARGETS_FULL
				: filterBlocked ? PortStatus.FILTER_BLOCKED : PortStatus.NO_TARGETS);
		return Result.BLOCKED;
	}

	private static int indexInGroup(PortSlot[] targets, int start, int size, PortSlot t) {
		for (int k = 0; k < size; k++) {
			if (targets[start + k] == t) {
				return k;
			}
		}
		return 0;
	}

	/** Orders one same-priority target group into the reused scratch buffer. */
	private PortSlot[] orderGroup(PortSlot p, Network n, PortSlot[] targets, int start, int size) {
		if (orderScratch.length < size) {
			// Grows to the next power of two above size, for example 20 gives 32. The array is
			// shared, so each group's order must be used up before the next call.
			orderScratch = new PortSlot[Integer.highestOneBit(size) << 1];
		}
		PortSlot[] out = orderScratch;
		Distribution dist = p.config().distribution();
		if (dist == Distribution.NEAREST) {
			System.arraycopy(targets, start, out, 0, size);
			// NEAREST ignores the cursor. Targets without a route sort last.
			Arrays.sort(out, 0, size, (a, b) -> Integer.compare(distance(p, n, a), distance(p, n, b)));
			return out;
		}
		// Rotates the group by the cursor. For example, size 3 with cursor 4 gives rr 1 and the
		// order t1, t2, t0.
		int rr = size == 0 ? 0 : Math.floorMod(p.roundRobinCursor, size);
		for (int k = 0; k < size; k++) {
			out[k] = targets[start + (rr + k) % size];
		}
		if (dist == Distribution.STICKY && p.stickyTarget != null) {
			for (int k = 0; k < size; k++) {
				if (out[k] == p.stickyTarget) {
					PortSlot s = out[k];
					// Moves the sticky target to the front and keeps the rest in rotated order.
					System.arraycopy(out, 0, out, 1, k);
					out[0] = s;
					break;
				}
			}
		}
		return out;
	}

	private int distance(PortSlot p, Network n, PortSlot t) {
		Route r = n.routes().get(p.node(), t.node());
		return r == null ? Integer.MAX_VALUE : r.length();
	}

	// -- ingress --------------------------------------------------------

	/**
	 * Accepts an external offer into an extracting port's buffer, limited by
	 * the ingress budget and the buffer room. With {@code simulate} set,
	 * nothing is inserted and the acceptable amount is returned.
	 */
	public long offerIngress(PortSlot p, ResourceKey key, long amount, Tx tx, boolean simulate) {
		if (amount <= 0 || p.node().isRemoved() || !p.config().mode().extracts()
				|| p.isQuarantined(currentTick)) {
			return 0;
		}
		// Ingress waits while channel content leads the buffer.
		if (!p.buffer().isEmpty() && (p.buffer().first().flags() & ResourceBuffer.FLAG_HOPPED) != 0) {
			return 0; // flagged content must leave the buffer first
		}
		Network n = p.node().network();
		if (n != null && !domainAllowed(n, key.domain())) {
			return 0;
		}
		long budgetLimit = BudgetScale.amountFor(
				key.domain(), p.ingressBudget().available(currentTick));
		long capped = Math.min(amount, Math.min(budgetLimit, p.buffer().room(key)));
		if (capped <= 0) {
			return 0;
		}
		if (simulate) {
			return capped;
		}
		// FLAG_INGRESS marks ingress content.
		long ins = p.buffer().insert(key, capped, ResourceBuffer.FLAG_INGRESS, tx);
		if (ins > 0) {
			// The ingress budget is charged for what entered the buffer.
			engine.ledger().charge(p.ingressBudget(),
					BudgetScale.cost(key.domain(), ins), tx);
			// Unlike wake(), backoff is kept. The port is only brought forward to the next service
			// tick.
			schedule(p, nextServiceTick());
		}
		return ins;
	}

	/**
	 * Accepts channel content into an extracting port's buffer, limited only
	 * by the buffer room; no ingress budget is charged.
	 */
	public long acceptFromChannel(PortSlot p, ResourceKey key, long amount, Tx tx) {
		if (amount <= 0 || p.node().isRemoved() || !p.config().mode().extracts()) {
			return 0;
		}
		long capped = Math.min(amount, p.buffer().room(key));
		if (capped <= 0) {
			return 0;
		}
		// FLAG_HOPPED marks channel content, which is later treated as hopped when delivered.
		long ins = p.buffer().insert(key, capped, ResourceBuffer.FLAG_HOPPED, tx);
		if (ins > 0) {
			schedule(p, nextServiceTick());
		}
		return ins;
	}
}
