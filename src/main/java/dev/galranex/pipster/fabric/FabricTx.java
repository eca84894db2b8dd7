/*
 * Adapts Fabric transaction contexts to the core Tx interface. Wrappers made by openOuter and
 * openNested own their Fabric transaction and may commit and close it. wrap adopts a context
 * opened elsewhere, whose lifecycle stays with its opener. Core code gets the underlying context
 * back through ctx.
 */
package dev.galranex.pipster.fabric;

import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.tx.TxParticipant;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

/**
 * Fabric {@link Tx} over {@link TransactionContext}. Enlistment goes through one stable
 * {@link SnapshotParticipant} bridge per participant, whose snapshot/restore/commit delegate
 * to the participant.
 */
public final class FabricTx implements Tx {

    private final TransactionContext ctx;
    /**
     * True only when this wrapper opened the transaction; commit and close act only then.
     */
    private final boolean owned;

    private FabricTx(TransactionContext ctx, boolean owned) {
        this.ctx = ctx;
        this.owned = owned;
    }

    public static Tx openOuter() {
        return new FabricTx(Transaction.openOuter(), true);
    }

    public static Tx wrap(TransactionContext ctx) {
        return new FabricTx(ctx, false);
    }

    /**
     * Throws for a Tx from another platform, whose native handle is not a Fabric context.
     */
    public static TransactionContext ctx(Tx tx) {
        if (tx.nativeHandle() instanceof TransactionContext c) {
            return c;
        }
        throw new IllegalStateException("Not a Fabric transaction: " + tx);
    }

    @Override
    public int nestingDepth() {
        return ctx.nestingDepth();
    }

    @Override
    public Tx openNested() {
        return new FabricTx(ctx.openNested(), true);
    }

    @Override
    public void commit() {
        if (!owned) {
            // A wrapped context belongs to its caller, so committing it here is rejected.
            throw new IllegalStateException("Cannot commit a foreign transaction");
        }
        ((Transaction) ctx).commit();
    }

    @Override
    public void close() {
        // Closing an owned transaction without a prior commit aborts it; a wrapped context is left
        // open for its owner.
        if (owned) {
            ((Transaction) ctx).close();
        }
    }

    @Override
    public void enlist(TxParticipant<?> participant) {
        // A platformBridge holding anything other than a Bridge is treated as absent and replaced
        // with a new Bridge.
        var existing = participant.platformBridge instanceof Bridge b ? b : null;
        var b = existing != null ? existing : new Bridge(participant);
        if (existing == null) participant.platformBridge = b;
        // Reuse the participant's bridge so it is enlisted only once per transaction.
        b.updateSnapshots(ctx);
    }

    @Override
    public Object nativeHandle() {
        return ctx;
    }

    private static final class Bridge extends SnapshotParticipant<Object> {
        private final TxParticipant<?> p;

        Bridge(TxParticipant<?> p) {
            this.p = p;
        }

        @Override
        protected Object createSnapshot() {
            // Fabric takes at most one snapshot per transaction level, before the participant
            // changes, and passes it to readSnapshot if that level aborts.
            return p.snapshotUnchecked();
        }

        @Override
        protected void readSnapshot(Object snapshot) {
            p.restoreUnchecked(snapshot);
        }

        @Override
        protected void onFinalCommit() {
            // Runs once, after the outermost transaction commits.
            p.finalCommit();
        }
    }
}
