package dev.galranex.pipster.core.buffer;

import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.tx.TxParticipant;
import dev.galranex.pipster.core.util.CheckedMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small multi-resource staging buffer. Stores (key,amount) pairs, each
 * with a unique resource key. It is transactional: insert and extract
 * enlist() in the given transaction so a rollback restores amounts.
 */
public final class ResourceBuffer extends TxParticipant<List<ResourceBuffer.Entry>> {

    /** Set on entries that entered via a node hop (not a direct port pull). */
    public static final int FLAG_HOPPED = 0b01;

    /** Set on entries moved in by a pull channel's ingress phase (source -> buffer). */
    public static final int FLAG_INGRESS = 0b10;

    /**
     * Buffered entry; {@code flags} carries origin flags (see the
     * {@code FLAG_*} constants).
     */
    public record Entry(ResourceKey key, long amount, int flags) {
        public Entry {
            if (amount <= 0) throw new IllegalArgumentException("amount");  // input contract
        }
    }

    /**
     * Snapshot swaps and load() replace this list outright, so never keep a reference to it across
     * a transaction or a load. add() merges equal keys, so each key appears at most once.
     */
    private List<Entry> entries = new ArrayList<>(1);
    private long capacity;

    /**
     * Optional callback run whenever the buffer content changes, including
     * snapshot restores. Null in standalone use.
     */
    private Runnable changeListener;

    public void setChangeListener(Runnable listener) {
        this.changeListener = listener;
    }

    public ResourceBuffer(long capacity) {
        this.capacity = CheckedMath.requireNonNegative(capacity);
    }

    public long capacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = CheckedMath.requireNonNegative(capacity);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    public long total() {
        long t = 0;
        for (Entry e : entries) {
            t = CheckedMath.addSat(t, e.amount);   // saturating: never overflow
        }
        return t;
    }

    public long amount(ResourceKey key) {
        for (Entry e : entries) {
            if (e.key.equals(key)) {
                return e.amount;
            }
        }
        return 0;
    }

    /** The primary (first stored) entry, or null when empty. */
    public Entry first() {
        // The first entry is the oldest key still held, since new keys are appended at the end.
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Remaining capacity for {@code key}, in the same units as the amounts
     * insert/extract take/return. The capacity is compared in budget-scale
     * cost and converted back here. A buffer holding a different key has
     * no room.
     */
    public long room(ResourceKey key) {
        // Capacity is counted in budget-scale cost, not raw amount. Only an empty buffer or one
        // holding just this key has room.
        long used;
        if (entries.isEmpty()) {
            used = 0;
        } else if (entries.size() == 1 && entries.get(0).key.equals(key)) {
            used = BudgetScale.cost(key.domain(), entries.get(0).amount);
        } else {
            return 0;
        }
        // max(0, ...) matters because forceAdd and load can push the content past capacity.
        return BudgetScale.amountFor(key.domain(),
                Math.max(0, capacity - used));
    }

    /**
     * Inserts up to {@code max} of {@code key}, clamped to {@link #room},
     * stamped with {@code flags} (see the {@code FLAG_*} constants).
     * Returns the amount stored.
     */
    public long insert(ResourceKey key, long max, int flags, Tx tx) {
        // A max of zero or less, or no room, returns before enlisting, so the transaction is left
        // untouched.
        long n = Math.min(max, room(key));
        if (n <= 0) {
            return 0;
        }
        // Enlist before mutating so a rollback restores the content from before this insert.
        if (tx != null) {
            tx.enlist(this);
        }
        add(key, n, flags);
        return n;
    }

    public long extract(ResourceKey key, long max, Tx tx) {
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (!e.key.equals(key)) {
                continue;
            }
            // Stored amounts are always positive, so n is zero or less only when max is.
            long n = Math.min(max, e.amount);
            if (n <= 0) {
                return 0;
            }
            if (tx != null) {
                tx.enlist(this);
            }
            // Taking the whole amount drops the entry, because Entry rejects an amount of zero.
            if (n == e.amount) {
                entries.remove(i);
            } else {
                entries.set(i, new Entry(e.key, e.amount - n, e.flags));
            }
            changed();
            return n;
        }
        return 0;
    }

    /**
     * Adds resources back into the buffer without a capacity check and
     * outside any transaction, so nothing is lost. Capacity may be exceeded;
     * {@link #room} then reports no room until the buffer drains.
     */
    public void forceAdd(ResourceKey key, long amount, int flags) {
        // Zero or negative amounts are ignored here; Entry would reject them.
        if (amount <= 0) return;
        add(key, amount, flags);
    }

    /** Origin flags stamped on {@code key}'s entry; 0 when absent. */
    public int flags(ResourceKey key) {
        for (Entry e : entries) {
            if (e.key.equals(key)) {
                return e.flags;
            }
        }
        return 0;
    }

    /**
     * Merging into the existing entry keeps keys unique. The amounts saturate and the flags are
     * ORed together.
     */
    private void add(ResourceKey key, long n, int flags) {
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.key.equals(key)) {
                // Stacks unite flags: a merged batch keeps every origin flag.
                entries.set(i, new Entry(key, CheckedMath.addSat(e.amount, n), e.flags | flags));   // saturate on overflow
                changed();
                return;
            }
        }
        entries.add(new Entry(key, n, flags));
        changed();
    }

    /**
     * Replaces the content, bypassing capacity and the transaction.
     */
    public void load(List<Entry> content) {
        // The given list is copied, so later changes to it do not reach the buffer.
        entries = new ArrayList<>(content);
        changed();
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    @Override
    protected List<Entry> createSnapshot() {
        // Swap out instead of copying: the current list becomes the snapshot
        // and the buffer continues on a fresh copy.
        List<Entry> snap = this.entries;
        this.entries = new ArrayList<>(snap);
        return snap;
    }

    @Override
    protected void readSnapshot(List<Entry> snapshot) {
        // The snapshot list itself becomes the content again, and listeners are notified as for
        // any other change.
        this.entries = snapshot;
        changed();
    }
}
