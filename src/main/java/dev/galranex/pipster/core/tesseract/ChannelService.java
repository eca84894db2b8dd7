package dev.galranex.pipster.core.tesseract;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.filter.ResourceIntrospector;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.transfer.Charges;
import dev.galranex.pipster.core.transfer.TransferEngine;
import dev.galranex.pipster.core.transfer.TransportPolicy;
import dev.galranex.pipster.core.tx.Tx;

import java.util.ArrayList;
import java.util.List;

/**
 * Movement service for shared-access channels. Each tick it moves resources from member
 * sides (their buffers and, when enabled, their adjacent endpoints) to other member sides,
 * with per-side backoff and quarantine. {@link #offerIntoSide} lets foreign transport
 * insert into a Tesseract side's buffer.
 */
public final class ChannelService {

    /**
     * Most distinct keys gathered in one extraction scan. It also sizes candidateAmounts.
     */
    private static final int MAX_CANDIDATES = 8;

    private final ChannelRegistry registry;
    private final TransferEngine engine;
    private final ChannelPlatform platform;
    private final ResourceIntrospector introspector;
    private final TransportPolicy policy;
    private final Charges charges = new Charges();

    /**
     * sources, targets and candidates are shared scratch state, cleared at the start of each
     * serviceChannel and serviceSource pass.
     */
    private final List<TesseractSide> sources = new ArrayList<>();
    private final List<TesseractSide> targets = new ArrayList<>();
    private final List<ResourceKey> candidates = new ArrayList<>();
    private final long[] candidateAmounts = new long[MAX_CANDIDATES];
    private long currentTick;
    /** Amount moved by the last {@link #serviceTick} (telemetry). */
    public long movedLastTick;

    public ChannelService(ChannelRegistry registry, TransferEngine engine,
                          ChannelPlatform platform, ResourceIntrospector introspector,
                          TransportPolicy policy) {
        this.registry = registry;
        this.engine = engine;
        this.platform = platform;
        this.introspector = introspector;
        this.policy = policy;
    }

    public ChannelRegistry registry() {
        return registry;
    }

    /**
     * Records the current tick, used for quarantine checks in {@link #offerIntoSide}.
     */
    public void beginTick(long tick) {
        this.currentTick = tick;
    }
    /**
     * One movement pass over all channels with members, skipped once the tick's work budget
     * is exhausted. Each serviced source costs an endpoint attempt from the work budget.
     */
    public void serviceTick(long tick, WorkBudget work) {
        this.currentTick = tick;
        // Reset each pass. deliver adds every moved amount.
        this.movedLastTick = 0;
        for (Channel c : registry.all()) {
            // Once work is exhausted, every remaining channel this tick is skipped.
            if (c.members.isEmpty() || work.exhausted()) continue;
            serviceChannel(c, tick, work);
        }
    }

    private void serviceChannel(Channel c, long tick, WorkBudget work) {
        sources.clear();
        targets.clear();
        ResourceKind kind = c.kind();
        for (TesseractMember m : c.members) {
            // Authorization is checked once per member per pass.
            boolean authorised = registry.isAuthorised(m, kind);
            for (int s = 0; s < 6; s++) {
                TesseractSide side = m.side(kind, s);
                if (!authorised) {
                    // binding no longer authorized: the side takes no part in movement
                    side.setStatus(PortStatus.OFFLINE);
                    continue;
                }
                if (side.isQuarantined(tick)) continue;
                // A target must be in an inserting mode and active for the side's current power
                // state.
                if (side.config().mode().inserts() && side.config().active(side.isPowered())) {
                    targets.add(side);
                }
                // A side that does not extract still counts as a source while its buffer holds
                // something, so the buffer can drain.
                if (side.config().mode().extracts() || !side.buffer().isEmpty()) {
                    sources.add(side);
                }
            }
        }
        if (sources.isEmpty()) return;
        int n = sources.size();
        // floorMod keeps the start index in 0..n-1 even if cursor has grown past n or wrapped
        // negative.
        int start = Math.floorMod(c.cursor, n);

        for (int i = 0; i < n; i++) {
            TesseractSide src = sources.get((start + i) % n);
            // Sides still in backoff are skipped without spending a work attempt.
            if (tick < src.nextTick) continue;
            // Out of attempts: the remaining sources wait for a later pass.
            if (!work.tryEndpointAttempt()) break;
            boolean moved = serviceSource(c, src, tick, work);
            if (moved) {
                src.backoff.reset();
                // A source that moved anything is eligible again next tick.
                src.nextTick = tick + 1;
            } else {
                src.nextTick = tick + src.backoff.fail(src.member().pos() * 7L + src.side());
            }
        }
        // The next pass starts one source later. deliver uses the same cursor to rotate targets.
        c.cursor = start + 1;
    }

    private boolean serviceSource(Channel c, TesseractSide src, long tick, WorkBudget work) {
        boolean moved = false;
        ResourceBuffer buf = src.buffer();

        // 1) drain buffered entries out to the channel; entries carrying FLAG_HOPPED stay put
        if (!buf.isEmpty()) {
            // Iterates a copy because delivery removes amounts from the buffer.
            for (ResourceBuffer.Entry e : List.copyOf(buf.entries())) {
                if ((e.flags() & ResourceBuffer.FLAG_HOPPED) != 0) {
                    continue;
                }
                moved |= deliver(c, src, null, e.key(), e.amount(), tick, work);
            }
        }

        // 2) active extraction (only when configured, active and allowed by policy)
        if (!src.config().mode().extracts() || !src.config().active(src.isPowered())) return moved;
        Endpoint from = platform.resolve(src, null);
        if (from == null) {
            src.setStatus(platform.unavailableStatus(src));
            return moved;
        }
        if (!from.supportsExtraction() || !policy.allowsActiveExtraction(from.domain())) {
            return moved;
        }
        // A non-transactional endpoint is only extracted from while the source buffer is empty.
        if (!(from instanceof TransactionalEndpoint) && !buf.isEmpty()) return moved;

        candidates.clear();
        // Single-element array so the callback can update the count.
        int[] count = {0};
        // The returned cursor resumes the scan next time. A false return from the callback stops
        // the scan.
        src.scanCursor = from.scan(src.scanCursor, (key, amount) -> {
            if (amount <= 0) return true;
            if (!src.config().filter().test(src.config().installedFilterCard(), key, introspector)) {
                return true;
            }
            // A repeated key adds to its existing amount instead of taking a new slot.
            int idx = candidates.indexOf(key);
            if (idx >= 0) {
                candidateAmounts[idx] += amount;
                return true;
            }
            candidates.add(key);
            // count[0] always equals candidates.size(). Returning false at MAX_CANDIDATES stops
            // the scan before the array can overflow.
            candidateAmounts[count[0]++] = amount;
            return count[0] < MAX_CANDIDATES;
        }, work);
        for (int i = 0; i < candidates.size(); i++) {
            moved |= deliver(c, src, from, candidates.get(i), candidateAmounts[i], tick, work);
            // Stop once a source anomaly has quarantined the side.
            if (src.isQuarantined(tick)) break;
        }
        return moved;
    }

    /**
     * Moves {@code key} from the source (its endpoint, or its buffer when {@code from} is
     * {@code null}) to channel targets. Targets are tried priority-first, round-robin among
     * equals; never a side of the source's own member, never an unreachable member, never a
     * target sharing the source's adjacent network.
     */
    private boolean deliver(Channel c, TesseractSide src, Endpoint from, ResourceKey key,
                            long amount, long tick, WorkBudget work) {
        TesseractMember sm = src.member();
        Object srcNet = platform.adjacentNetwork(src);
        long remaining = amount;
        boolean any = false;

        int n = targets.size();
        // With no targets at all the source reports OFFLINE.
        if (n == 0) {
            src.setStatus(PortStatus.OFFLINE);
            return false;
        }
        int start = Math.floorMod(c.cursor, n);
        // Collect and stable-sort by configured priority (descending) while keeping the
        // round-robin rotation as the tie-break, so higher-priority targets are filled first.
        List<TesseractSide> ordered = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ordered.add(targets.get((start + i) % n));
        ordered.sort((a, b) -> Integer.compare(b.config().priority(), a.config().priority()));

        boolean reachable = false;
        boolean exhausted = false;
        for (TesseractSide t : ordered) {
            // Stops once the amount is fully delivered or the work budget allows no more slot
            // visits.
            if (remaining <= 0 || !work.canVisitSlot()) break;
            TesseractMember tm = t.member();
            // Never deliver into another side of the source's own member.
            if (tm == sm) continue;
            if (!sm.canReach(tm)) continue;
            // Set before the filter check, so targets that only reject by filter still count as
            // reachable and yield TARGETS_FULL, not OFFLINE.
            reachable = true;
            if (!t.config().filter().test(t.config().installedFilterCard(), key, introspector)) {
                continue;
            }
            // skip targets attached to the same adjacent network as the source
            Object dstNet = platform.adjacentNetwork(t);
            // Networks are compared by identity, and a null network never matches.
            if (srcNet != null && srcNet == dstNet) continue;
            Endpoint to = platform.resolve(t, key.domain());
            // The endpoint's domain must equal the key's domain exactly.
            if (to == null || !to.domain().equals(key.domain()) || !to.supportsInsertion()) continue;

            // Every transfer is charged against three budgets: the source member's, the channel's
            // shared one, and the target member's.
            charges.clear()
                    .source(sm.budget(c.kind()))
                    .transit(c.budget)
                    .transit(tm.budget(c.kind()));
            long moved;
            if (from == null) {
                moved = engine.drain(src.buffer(), key, to, remaining, charges, tick);
            } else {
                moved = engine.move(from, to, key, remaining, charges, src.buffer(), tick);
            }
            TransferEngine.Outcome o = engine.lastOutcome();
            // A source anomaly quarantines the source and abandons this key. The return value
            // still reports earlier successful moves.
            if (o.sourceAnomaly) {
                src.quarantine(tick + policy.quarantineTicks());
                return any;
            }
            // A target anomaly quarantines only that target. Delivery goes on to the next one.
            if (o.targetAnomaly) t.quarantine(tick + policy.quarantineTicks());
            if (moved > 0) {
                any = true;
                remaining -= moved;
                movedLastTick += moved;
                t.setStatus(PortStatus.ACTIVE);
            }
            // stop direct transfers once extracted resources were left in the source buffer
            if (from != null && o.extracted > 0 && src.buffer().amount(key) > 0) break;
            if (c.budget.available(tick) == 0) {
                exhausted = true;
                break;
            }
        }
        if (exhausted) {
            src.setStatus(PortStatus.BUDGET_EXHAUSTED);
        } else if (any) {
            src.setStatus(PortStatus.ACTIVE);
        } else if (!reachable) {
            // no target member reachable from the source
            src.setStatus(PortStatus.OFFLINE);
        } else {
            src.setStatus(PortStatus.TARGETS_FULL);
        }
        return any;
    }

    /**
     * Offer into a Tesseract side's buffer from foreign transport: requires a positive amount,
     * a loaded member, an extracting and unquarantined side and a filter accepting the key.
     * Places as much as the buffer room allows in {@code tx} and returns the accepted amount;
     * {@code simulate} only reports the amount that would fit.
     */
    public long offerIntoSide(TesseractSide side, ResourceKey key, long amount, Tx tx,
                              boolean simulate) {
        // Nothing is accepted for a non-positive amount or an unloaded member.
        if (amount <= 0 || !side.member().isLoaded()) return 0;
        // Only extracting sides accept foreign inserts. Quarantine is checked against the tick set
        // by beginTick or serviceTick.
        if (!side.config().mode().extracts() || side.isQuarantined(currentTick)) return 0;
        if (!side.config().filter().test(side.config().installedFilterCard(), key, introspector)) return 0;
        long n = Math.min(amount, side.buffer().room(key));
        // Simulation reports the fit without inserting, and negative room reports 0.
        if (n <= 0 || simulate) return Math.max(0, n);
        long ins = side.buffer().insert(key, n, ResourceBuffer.FLAG_INGRESS, tx);
        // The side is woken only when something was inserted.
        if (ins > 0) side.wake();
        return ins;
    }

    /**
     * Whether a domain's resource kind matches the channel's kind.
     */
    public static boolean compatible(Channel c, ResourceDomain d) {
        // Only the kind is compared, so any unit scale of a matching kind is compatible.
        return d.kind() == c.kind();
    }
}
