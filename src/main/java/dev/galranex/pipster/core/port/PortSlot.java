package dev.galranex.pipster.core.port;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.budget.AccumulatingBudget;
import dev.galranex.pipster.core.budget.Budgeted;
import dev.galranex.pipster.core.budget.TickBudget;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.graph.PipeNode;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.tier.Tier;

/**
 * Runtime state of one port (one block side). Owns the
 * {@link ResourceBuffer} and the per-tick {@link Budgeted}
 * balance. The {@link #config()} is the user-facing {@link PortConfig}.
 */
public final class PortSlot {

    private final PipeNode node;
    private final int side;
    private final ResourceKind kind;
    private final PortConfig config;
    private final ResourceBuffer buffer;

    /** Accumulating budget for items, per-tick budget for other kinds. */
    private final Budgeted budget;
    private final AccumulatingBudget itemBudget;
    private final TickBudget tickBudget;
    /** Separate per-tick throughput allocation for ingress. */
    private final TickBudget ingressBudget;

    private long groupKey;
    private boolean facesTesseract;

    /** Platform cache (cached block entity / ME proxy), loader-specific type. */
    public Object platformCache;

    public final Backoff backoff = new Backoff();
    /** Tick this port is scheduled for. */
    public long scheduledTick = Long.MIN_VALUE;
    /** Last tick this port was serviced by the scheduler. */
    public long servicedTick = Long.MIN_VALUE;
    /** Rotating start index for inventory scans. */
    public int scanCursor;
    /** Ordinal into the group's eligible targets: round-robin / sticky pin. */
    public int roundRobinCursor;
    /** The concrete sticky-pinned target. */
    public PortSlot stickyTarget;

    private long quarantinedUntil = Long.MIN_VALUE;
    private String quarantineReason;
    private boolean powered;
    private PortStatus status = PortStatus.IDLE;
    private long lastActivityTick = Long.MIN_VALUE;

    /** Resources moved this tick (for activity/telemetry). */
    private long movedThisTick;
    private long movedTick = Long.MIN_VALUE;

    public PortSlot(PipeNode node, int side, ResourceKind kind, PortConfig config, ResourceBuffer buffer, long groupKey) {
        this.node = node;
        this.side = side;
        this.kind = kind;
        this.config = config;
        this.buffer = buffer;
        this.groupKey = groupKey;
        // The tier is read once here. Later tier changes must go through onTierChanged.
        Tier t = node.tier();
        // The kind is fixed, so exactly one of itemBudget and tickBudget is non-null, and budget
        // aliases that one.
        if (kind == ResourceKind.ITEM) {
            this.itemBudget = new AccumulatingBudget(
                    t.ratePerTick(ResourceDomain.ITEM), Tier.ITEM_ACCUMULATION_TICKS, t.itemBatchMax());
            this.tickBudget = null;
            this.budget = itemBudget;
        } else {
            this.itemBudget = null;
            this.tickBudget = new TickBudget(t.ratePerTick(domainFor(kind)));
            this.budget = tickBudget;
        }
        // Ingress has its own allocation, so incoming transfers do not draw down the egress
        // budget.
        this.ingressBudget = new TickBudget(t.ratePerTick(domainFor(kind)));
        // Sizes the buffer handed in by the caller, replacing whatever capacity it had.
        this.buffer.setCapacity(bufferCapacity(kind, t));
    }

    /** Budget domain for a kind, as decided by {@link BudgetScale}. */
    private static ResourceDomain domainFor(ResourceKind kind) {
        return BudgetScale.budgetDomain(kind);
    }

    /**
     * Landing-buffer capacity for a lane: items cap at a batch;
     * other kinds at two ticks of throughput.
     */
    public static long bufferCapacity(ResourceKind kind, Tier t) {
        // 2L forces long arithmetic. A rate of 100 per tick gives a capacity of 200.
        return kind == ResourceKind.ITEM ? t.itemBatchMax() : 2L * t.ratePerTick(domainFor(kind));
    }

    /** Reapplies tier-scaled budgets and buffer capacity to a live port. */
    public void onTierChanged(Tier t) {
        // The null checks follow the item/non-item split made in the constructor.
        if (itemBudget != null) {
            itemBudget.configure(t.ratePerTick(ResourceDomain.ITEM), t.itemBatchMax());
        }
        if (tickBudget != null) tickBudget.setCapacity(t.ratePerTick(domainFor(kind)));
        ingressBudget.setCapacity(t.ratePerTick(domainFor(kind)));
        buffer.setCapacity(bufferCapacity(kind, t));
    }

    public PipeNode node() { return node; }
    public int side() { return side; }
    public ResourceKind kind() { return kind; }
    public PortConfig config() { return config; }
    public ResourceBuffer buffer() { return buffer; }
    public Budgeted budget() { return budget; }
    public TickBudget ingressBudget() { return ingressBudget; }

    /** Opaque identifier of the partition this port lives in. */
    public long groupKey() { return groupKey; }
    public void setGroupKey(long groupKey) { this.groupKey = groupKey; }

    public boolean facesTesseract() { return facesTesseract; }
    public void setFacesTesseract(boolean v) { this.facesTesseract = v; }

    public boolean isPowered() { return powered; }
    public void setPowered(boolean powered) { this.powered = powered; }

    /** Is this port allowed to run given its redstone mode and current power? */
    public boolean redstoneAllows() {
        return config.active(powered);
    }

    /** Is this port quarantined (crash isolated)? */
    public boolean isQuarantined(long tick) {
        // Long.MIN_VALUE means never quarantined. The check is strict, so the port runs again at
        // tick == untilTick.
        return tick < quarantinedUntil;
    }

    public String quarantineReason() { return quarantineReason; }

    public void quarantine(long untilTick, String reason) {
        this.quarantinedUntil = untilTick;
        this.quarantineReason = reason;
        this.status = PortStatus.QUARANTINED;
    }

    public void clearQuarantine() {
        this.quarantinedUntil = Long.MIN_VALUE;
        this.quarantineReason = null;
    }

    public PortStatus status() { return status; }
    public void setStatus(PortStatus status) { this.status = status; }

    public long lastActivityTick() { return lastActivityTick; }

    /** Moved-this-tick accounting for telemetry and activity LEDs. */
    public void recordMoved(long tick, long amount) {
        // The counter resets on the first record of a new tick, and movedInTick reports 0 for any
        // other tick, so no per-tick reset pass is needed.
        if (movedTick != tick) {
            movedTick = tick;
            movedThisTick = 0;
        }
        movedThisTick += amount;
        lastActivityTick = tick;
    }

    public long movedInTick(long tick) {
        return movedTick == tick ? movedThisTick : 0;
    }

    /** Whether this port can source resources (has buffered contents or extracts). */
    public boolean isSourceCandidate() {
        // Buffered contents count even in non-extracting modes, so a port can still drain what it
        // holds.
        return !buffer.isEmpty() || config.mode().extracts();
    }

    /** Hash seed for backoff jitter, derived from the block position and side. */
    public long seed() {
        // Long overflow just wraps. The value is only used as a jitter hash input.
        return node.pos * 31L + side;
    }

    @Override
    public String toString() {
        return "Port[" + node + " side=" + side + " " + config.mode() + "]";
    }
}
