/*
 * Holds the state of one wireless port. Each side starts disabled, with a buffer sized for its
 * kind and its member's tier. It also carries a status, a quarantine deadline and backoff
 * scheduling fields, which other code in the package reads and resets.
 */
package dev.galranex.pipster.core.tesseract;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.graph.PosPacking;
import dev.galranex.pipster.core.port.Backoff;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.port.PortStatus;

/** One wireless port: a face of one member, carrying one resource kind. */
public final class TesseractSide {

    private final TesseractMember member;
    private final int side;
    private final ResourceKind kind;
    private final PortConfig config;
    private final ResourceBuffer buffer;

    private boolean powered;
    private PortStatus status = PortStatus.IDLE;
    /**
     * Long.MIN_VALUE means isQuarantined is false for every tick until quarantine sets a later
     * deadline.
     */
    private long quarantinedUntil = Long.MIN_VALUE;
    public Object platformCache;
    final Backoff backoff = new Backoff();
    long nextTick = Long.MIN_VALUE;
    int scanCursor;

    TesseractSide(TesseractMember member, int side, ResourceKind kind) {
        this.member = member;
        this.side = side;
        this.kind = kind;
        this.config = new PortConfig();
        // Every side starts disabled.
        config.setMode(PortMode.DISABLED);
        // This reads member.tier(), which TesseractMember assigns before it builds its sides.
        this.buffer = new ResourceBuffer(PortSlot.bufferCapacity(kind, member.tier()));
    }

    public TesseractMember member() { return member; }
    public int side() { return side; }
    public ResourceKind kind() { return kind; }
    public PortConfig config() { return config; }
    public ResourceBuffer buffer() { return buffer; }
    public boolean isPowered() { return powered; }
    public void setPowered(boolean powered) { this.powered = powered; }
    public PortStatus status() { return status; }
    public void setStatus(PortStatus s) { this.status = s; }
    /**
     * The check is strictly less-than, so on the tick equal to the deadline the side is no longer
     * quarantined.
     */
    public boolean isQuarantined(long tick) { return tick < quarantinedUntil; }
    public void quarantine(long until) {
        this.quarantinedUntil = until;
        this.status = PortStatus.QUARANTINED;
    }

    /**
     * Clears the backoff and returns nextTick to its initial Long.MIN_VALUE, so this side keeps no
     * stored wait.
     */
    public void wake() {
        backoff.reset();
        nextTick = Long.MIN_VALUE;
    }

    /** The position next to this face. */
    public long adjacentPos() {
        // The side index doubles as the face direction passed to PosPacking.offset.
        return PosPacking.offset(member.pos(), side);
    }
}
