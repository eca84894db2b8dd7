package dev.galranex.pipster.core.transfer;

import dev.galranex.pipster.core.budget.BudgetLedger;
import dev.galranex.pipster.core.budget.Budgeted;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.endpoint.LegacyEndpoint;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.tx.Tx;

/**
 * Moves one resource kind between endpoints. Two transactional endpoints commit atomically, and
 * any legacy side goes through a residual buffer. The reused Outcome and the sourceGaveNothing
 * flag make an instance unsafe for overlapping calls.
 */
public final class TransferEngine {

    /**
     * Mutable outcome of the last {@code move}/{@code drain}, reused to avoid garbage. Not safe to
     * hold across calls.
     */
    public static final class Outcome {

        /**
         * This is what reached the target. The extracted field can exceed it when part stays in
         * the buffer or goes back to the source.
         */
        public long moved;
        public long extracted;
        public boolean sourceAnomaly;
        public boolean targetAnomaly;
        /**
         * {@code true} only on the positive confirmation that a source refuses a divisible request
         * yet offers some amount at the full maximum - a single indivisible unit. A source that
         * also fails the full-maximum probe is ambiguous and leaves this {@code false}.
         */
        public boolean sourceIndivisible;

        /**
         * Holds the message of the latest anomaly in this call, or null when there was none. A
         * later anomaly overwrites an earlier one.
         */
        public String reason;

        void reset() {
            moved = 0;
            extracted = 0;
            sourceAnomaly = false;
            targetAnomaly = false;
            sourceIndivisible = false;
            reason = null;
        }
    }

    private final BudgetLedger ledger;
    private final TxProvider txs;
    /**
     * Never null, because the constructor and setListener fall back to NONE.
     */
    private TransferListener listener;

    private final Outcome outcome = new Outcome();

    /**
     * Whether the last extract (simulated or planned) returned empty. It triggers the
     * indivisibility probe at the end of {@code move}.
     */
    private boolean sourceGaveNothing;

    public TransferEngine(BudgetLedger ledger, TxProvider txs) {
        this.ledger = ledger;
        this.txs = txs;
        this.listener = TransferListener.NONE;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener == null ? TransferListener.NONE : listener;
    }

    public BudgetLedger ledger() { return ledger; }
    public TxProvider txs() { return txs; }

    /** Outcome of the most recent {@link #move}/{@link #drain}. Reused across calls. */
    public Outcome lastOutcome() { return outcome; }

    /** Moves at most {@code max} of {@code key}, paying {@code charges}. Returns the amount moved. */
    public long move(Endpoint src, Endpoint dst, ResourceKey key, long max,
            Charges charges, ResourceBuffer residual, long tick) {
        outcome.reset();
        if (!src.supportsExtraction() || !dst.supportsInsertion()) return 0;
        // The domain's charge limit can cut the request below max. That gap is what gives the
        // indivisibility probe meaningful input.
        long n = Math.min(max, charges.limit(key.domain(), tick));
        if (n <= 0) return 0;
        // Cleared on each call because only the branch taken may set it.
        sourceGaveNothing = false;
        long m;
        if (src instanceof TransactionalEndpoint && dst instanceof TransactionalEndpoint) {
            m = moveTransactional((TransactionalEndpoint) src,
                    (TransactionalEndpoint) dst, key, n, charges, tick);
        } else {
            m = moveViaBuffer(src, dst, key, n, charges, residual, tick);
        }
        // Confirm an indivisible shortfall: a source that gives nothing for the (divisible)
        // rate maximum yet offers some amount for the full remaining maximum holds a single
        // indivisible unit. This runs only when the source gave nothing. A source that yields
        // nothing even at the full maximum is ambiguous and not flagged.
        if (sourceGaveNothing && !outcome.sourceAnomaly && n < max) {
            // This probes with max rather than n. The probe never commits, so the source is left
            // untouched.
            outcome.sourceIndivisible = probeExtract(src, key, max) > 0;
        }
        return m;
    }

    private long moveTransactional(TransactionalEndpoint src, TransactionalEndpoint dst,
            ResourceKey key, long n, Charges charges, long tick) {
        // Plan inside a discarded nested transaction, then redo the accepted amount in the outer
        // transaction and commit it: all-or-nothing.
        try (Tx outer = txs.openOuter()) {
            long accepted;
            try (Tx plan = outer.openNested()) {
                long ex = src.extract(key, n, plan);
                // Returning here closes the outer transaction uncommitted, so nothing from the
                // plan survives.
                if (ex < 0 || ex > n) return anomalySource("extract returned " + ex + " for max " + n);
                if (ex == 0) sourceGaveNothing = true;
                long in = ex == 0 ? 0 : dst.insert(key, ex, plan);
                if (in < 0 || in > ex) return anomalyTarget("insert returned " + in + " for " + ex);
                accepted = in;
                // no commit: the nested transaction closes and its effects are discarded
            }
            // Nothing was accepted, so the outer transaction closes without a commit.
            if (accepted == 0) return 0;
            // Commit exactly the accepted amount: clamp the second extract to it, forbidding a
            // source that yields more on the re-run, then verify the insert still accepts it whole.
            long ex = src.extract(key, accepted, outer);
            if (ex < 0 || ex > accepted) return anomalySource("extract returned " + ex + " for max " + accepted);
            long in = ex == 0 ? 0 : dst.insert(key, ex, outer);
            if (in != ex) {
                if (in < 0 || in > ex) return anomalyTarget("insert returned " + in + " for " + ex);
                // The target took less than on the planning run. Returning uncommitted also undoes
                // the extract, so nothing is left half moved.
                return 0;
            }
            // Charges share the outer transaction and apply only if the move commits.
            chargeAll(charges, key, ex, ex, outer);
            outer.commit();
            outcome.moved = ex;
            outcome.extracted = ex;
            listener.onMoved(key, ex);
            return ex;
        }
    }

    private long moveViaBuffer(Endpoint src, Endpoint dst, ResourceKey key, long n, Charges charges,
            ResourceBuffer buf, long tick) {
        long room = buf.room(key);
        // A full buffer blocks this path, since every extraction needs room to wait in the buffer.
        if (room <= 0) return 0;
        n = Math.min(n, room);
        // Probe results are hints only; the real extract and insert below check their own results
        // again.
        long canGive = probeExtract(src, key, n);
        if (canGive <= 0) { sourceGaveNothing = true; return 0; }
        long canTake = probeInsert(dst, key, Math.min(n, canGive));
        n = Math.min(n, Math.min(canGive, canTake));
        if (n <= 0) return 0;
        long got = extractInto(src, key, n, buf, charges);
        if (got <= 0) return 0;
        // Caps delivery at this call's extraction and at n, so earlier residual and any legacy
        // overshoot stay buffered.
        long toDeliver = Math.min(got, Math.min(n, buf.amount(key)));
        long delivered = deliverFromBuffer(dst, key, toDeliver, buf, charges, tick);
        outcome.moved = delivered;   // reflect what was actually delivered
        // Return the undelivered part of this call's extraction to the source by key.
        // A foreign legacy amount is never returned.
        long rest = buf.amount(key);
        // Example: got 10 with 2 already buffered, and 6 delivered. Then 6 remain, min(6, 4) = 4
        // go back, and the earlier 2 stay.
        if (rest > 0 && got > delivered) {
            returnToSource(src, key, Math.min(rest, got - delivered), buf);
        }
        if (delivered > 0) listener.onMoved(key, delivered);
        return delivered;
    }

    private long probeExtract(Endpoint src, ResourceKey key, long n) {
        if (src instanceof LegacyEndpoint) {
            long s = ((LegacyEndpoint) src).simulateExtract(key, n);
            // Clamped to [0, n], so a misreporting simulation cannot enlarge the request.
            return Math.max(0, Math.min(s, n));
        }
        TransactionalEndpoint t = (TransactionalEndpoint) src;
        // This transaction is never committed, so the trial extract is discarded on close.
        try (Tx tx = txs.openOuter()) {
            long s = t.extract(key, n, tx);
            return Math.max(0, Math.min(s, n));
        }
    }

    private long probeInsert(Endpoint dst, ResourceKey key, long n) {
        if (dst instanceof LegacyEndpoint) {
            long s = ((LegacyEndpoint) dst).simulateInsert(key, n);
            return Math.max(0, Math.min(s, n));
        }
        TransactionalEndpoint t = (TransactionalEndpoint) dst;
        try (Tx tx = txs.openOuter()) {
            long s = t.insert(key, n, tx);
            return Math.max(0, Math.min(s, n));
        }
    }

    private long extractInto(Endpoint src, ResourceKey key, long n, ResourceBuffer buf, Charges charges) {
        if (src instanceof TransactionalEndpoint) {
            TransactionalEndpoint t = (TransactionalEndpoint) src;
            try (Tx tx = txs.openOuter()) {
                long ex = t.extract(key, n, tx);
                if (ex < 0 || ex > n) { anomalySource("extract returned " + ex + " for max " + n); return 0; }
                if (ex == 0) return 0;
                long stored = buf.insert(key, ex, 0, tx);
                // Closing uncommitted undoes the extract, so the source keeps the amount.
                if (stored != ex) return 0; // capacity-limited; abort this attempt cleanly
                chargeSource(charges, key, ex, tx);
                tx.commit();
                outcome.extracted = ex;
                return ex;
            }
        }
        LegacyEndpoint l = (LegacyEndpoint) src;
        // Single-element arrays let the lambda update these counts.
        long[] matching = {0};
        boolean[] foreign = {false};
        l.extract(key, n, (actual, amount) -> {
            if (amount <= 0) return;
            if (actual.equals(key)) {
                matching[0] += amount;
            } else {
                foreign[0] = true;
            }
            // A legacy extract cannot be undone, so everything handed over is kept, including
            // foreign keys. forceAdd goes past capacity rather than lose any of it.
            long s = buf.insert(actual, amount, 0, null);
            if (s < amount) buf.forceAdd(actual, amount - s, 0);
        });
        long got = matching[0];
        if (foreign[0]) anomalySource("extract returned a different resource than requested");
        if (got > n) anomalySource("extract returned " + got + " for max " + n);
        // The source budget is charged for at most n, even when the source overshoots.
        chargeSource(charges, key, Math.min(got, n), null);
        outcome.extracted = got;
        return got;
    }

    private long deliverFromBuffer(Endpoint dst, ResourceKey key, long amount, ResourceBuffer buf,
            Charges charges, long tick) {
        if (amount <= 0) return 0;
        // The transit budget can allow less than the source side did; the rest stays buffered.
        amount = Math.min(amount, charges.transitLimit(key.domain(), tick));
        if (amount <= 0) return 0;
        if (dst instanceof TransactionalEndpoint) {
            TransactionalEndpoint t = (TransactionalEndpoint) dst;
            try (Tx tx = txs.openOuter()) {
                long ins = t.insert(key, amount, tx);
                if (ins < 0 || ins > amount) { anomalyTarget("insert returned " + ins + " for " + amount); return 0; }
                if (ins == 0) return 0;
                long taken = buf.extract(key, ins, tx);
                // On a mismatch the transaction is left uncommitted, which undoes the target
                // insert.
                if (taken != ins) return 0;
                chargeTransit(charges, key, ins, tx);
                tx.commit();
                return ins;
            }
        }
        LegacyEndpoint l = (LegacyEndpoint) dst;
        long requested = amount;
        // A legacy insert is final. The reported amount is clamped to [0, requested], and that
        // much leaves the buffer.
        long ins = l.insert(key, amount);
        if (ins < 0) { anomalyTarget("insert returned negative " + ins); ins = 0; }
        else if (ins > requested) { anomalyTarget("insert returned " + ins + " for " + requested); ins = requested; }
        if (ins > 0) {
            buf.extract(key, ins, null);
            chargeTransit(charges, key, ins, null);
        }
        return ins;
    }

    private void returnToSource(Endpoint src, ResourceKey key, long amount, ResourceBuffer buf) {
        if (!src.supportsInsertion() || amount <= 0) return;
        if (src instanceof TransactionalEndpoint) {
            TransactionalEndpoint t = (TransactionalEndpoint) src;
            try (Tx tx = txs.openOuter()) {
                long r = t.insert(key, amount, tx);
                // A refused or out-of-range return is dropped without an anomaly, and the amount
                // stays in the buffer as residual.
                if (r <= 0 || r > amount) return;
                if (buf.extract(key, r, tx) != r) return;
                tx.commit();
            }
            return;
        }
        LegacyEndpoint l = (LegacyEndpoint) src;
        long r = l.insert(key, amount);
        if (r < 0 || r > amount) { anomalySource("return insert returned " + r + " for " + amount); r = Math.max(0, Math.min(r, amount)); }
        if (r > 0) buf.extract(key, r, null);
    }

    /** Drains up to {@code max} of a buffered resource out to {@code dst} with no source. */
    public long drain(ResourceBuffer buf, ResourceKey key, Endpoint dst, long max, Charges charges, long tick) {
        outcome.reset();
        if (!dst.supportsInsertion()) return 0;
        // Bounded by the request, by what the buffer holds, and by the domain's charge limit.
        long n = Math.min(max, Math.min(buf.amount(key), charges.limit(key.domain(), tick)));
        if (n <= 0) return 0;
        long delivered;
        if (dst instanceof TransactionalEndpoint) {
            TransactionalEndpoint t = (TransactionalEndpoint) dst;
            try (Tx tx = txs.openOuter()) {
                long ins = t.insert(key, n, tx);
                if (ins < 0 || ins > n) { anomalyTarget("insert returned " + ins + " for " + n); return 0; }
                if (ins == 0) return 0;
                if (buf.extract(key, ins, tx) != ins) return 0;
                // Drain charges source and transit budgets in one step. Move splits them between
                // extraction and delivery.
                chargeAll(charges, key, ins, ins, tx);
                tx.commit();
                delivered = ins;
            }
        } else {
            LegacyEndpoint l = (LegacyEndpoint) dst;
            long reported = l.insert(key, n);
            long ins = Math.max(0, Math.min(reported, n));
            if (reported != ins) anomalyTarget("insert returned " + reported + " for " + n);
            if (ins > 0) {
                buf.extract(key, ins, null);
                chargeAll(charges, key, ins, ins, null);
            }
            delivered = ins;
        }
        outcome.moved = delivered;
        if (delivered > 0) listener.onMoved(key, delivered);
        return delivered;
    }

    private void chargeAll(Charges c, ResourceKey key, long sourceAmt, long transitAmt, Tx tx) {
        chargeSource(c, key, sourceAmt, tx);
        chargeTransit(c, key, transitAmt, tx);
    }

    private void chargeSource(Charges c, ResourceKey key, long amount, Tx tx) {
        // Each source debit is capped at what that pool still has this tick, so a transfer
        // never drives a shared budget negative.
        long full = BudgetScale.cost(key.domain(), amount);
        for (int i = 0; i < c.sourceCount(); i++) {
            Budgeted b = c.sourceAt(i);
            // Availability is read at the ledger's own tick, not at the tick passed to move.
            ledger.charge(b, Math.min(full, b.available(ledger.tick())), tx);
        }
    }

    private void chargeTransit(Charges c, ResourceKey key, long amount, Tx tx) {
        // Transit debits are not capped by availability, unlike source debits.
        long full = BudgetScale.cost(key.domain(), amount);
        for (int i = 0; i < c.transitCount(); i++) {
            ledger.charge(c.transitAt(i), full, tx);
        }
    }

    /**
     * Returns 0 so callers can return the anomaly directly as the moved amount.
     */
    private long anomalySource(String reason) {
        outcome.sourceAnomaly = true;
        outcome.reason = reason;
        listener.onAnomaly("source", reason);
        return 0;
    }

    private long anomalyTarget(String reason) {
        outcome.targetAnomaly = true;
        outcome.reason = reason;
        listener.onAnomaly("target", reason);
        return 0;
    }
}
