package dev.galranex.pipster.core.budget;

import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.tx.TxParticipant;

/**
 * Transactional spend record for tick budgets: every
 * {@link #charge} is an undo register entry — a rollback refunds
 * exactly the charges made since the snapshot, in reverse order.
 */
public final class BudgetLedger extends TxParticipant<Integer> {
    private long tick;
    /**
     * Parallel arrays: index i pairs a budget with the amount charged to it. Both always grow
     * together.
     */
    private Budgeted[] targets = new Budgeted[64];
    private long[] amounts = new long[64];
    private int size;
    private ChargeListener listener;

    public void setListener(ChargeListener listener) {
        this.listener = listener;
    }

    public void beginTick(long tick) {
        this.tick = tick;
        // drop references so the ledger does not keep budgets alive
        java.util.Arrays.fill(targets, 0, size, null);
        size = 0;
    }

    public long tick() {
        return tick;
    }

    /**
     * Charges budget; under an active transaction the charge enlists the ledger
     * and becomes undoable. Throws if the amount exceeds what is available.
     * Without Tx the charge is permanent.
     */
    public void charge(Budgeted b, long amount, Tx tx) {
        if (amount <= 0) {
            return;
        }
        // The check comes before enlisting, so a rejected charge leaves neither a transaction
        // entry nor a record.
        long avail = b.available(tick);
        if (amount > avail) {
            throw new IllegalStateException("Budget overrun: " + amount + " > " + avail + " on " + b);
        }
        // Enlisting happens before size grows, so a snapshot taken at enlistment excludes this
        // charge.
        if (tx != null) {
            tx.enlist(this);
        }
        b.chargeRaw(tick, amount);
        if (size == targets.length) {
            targets = java.util.Arrays.copyOf(targets, size * 2);
            amounts = java.util.Arrays.copyOf(amounts, size * 2);
        }
        targets[size] = b;
        amounts[size] = amount;
        size++;
        // The listener gets positive amounts here and the negated amount on rollback.
        if (listener != null) {
            listener.onCharge(b, tick, amount);
        }
    }

    @Override
    protected Integer createSnapshot() {
        return size;
    }

    @Override
    protected void readSnapshot(Integer snapshot) {
        // Refunds use the ledger's current tick. A budget ignores a refund for a tick other than
        // its own.
        for (int i = size - 1; i >= snapshot; i--) {
            targets[i].refundRaw(tick, amounts[i]);
            if (listener != null) {
                listener.onCharge(targets[i], tick, -amounts[i]);
            }
            targets[i] = null;
        }
        size = snapshot;
    }

    /**
     * Notification for every charge; on rollback the refunded amount is reported
     * with a negative sign.
     */
    public interface ChargeListener {
        void onCharge(Budgeted budget, long tick, long amount);
    }
}
