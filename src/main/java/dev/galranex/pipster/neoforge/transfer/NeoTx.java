/*
 * Bridges the common Tx abstraction to NeoForge transactions. openOuter and openNested create
 * transactions this object owns and may commit or close, while wrap only views a context opened
 * elsewhere. Participants enlist through a SnapshotJournal kept on the participant itself.
 * NeoForge uses it to snapshot the participant's state, restore it on abort, and call finalCommit
 * once the root transaction commits.
 */
package dev.galranex.pipster.neoforge.transfer;

import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.tx.TxParticipant;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * {@link Tx} over a NeoForge {@link TransactionContext}: nesting delegates to
 * {@link Transaction#open}, enlistment registers a {@link SnapshotJournal}.
 */
public final class NeoTx implements Tx {
    private final TransactionContext ctx;
    /**
     * Only owned contexts come from openRoot or open, so only they are cast to Transaction in
     * commit and close.
     */
    private final boolean owned;

    private NeoTx(TransactionContext ctx, boolean owned) {
        this.ctx = ctx;
        this.owned = owned;
    }

    public static Tx openOuter() {
        return new NeoTx(Transaction.openRoot(), true);
    }

    /** Non-owning view of an externally opened context: commit is refused, close does nothing. */
    public static Tx wrap(TransactionContext ctx) {
        return new NeoTx(ctx, false);
    }

    public static TransactionContext ctx(Tx tx) {
        // Any Tx whose native handle is not a TransactionContext is rejected with
        // IllegalStateException instead of being passed on to a handler.
        if (tx.nativeHandle() instanceof TransactionContext c) return c;
        throw new IllegalStateException("Not a NeoForge transaction: " + tx);
    }

    @Override
    public int nestingDepth() {
        return ctx.depth();
    }

    @Override
    public Tx openNested() {
        return new NeoTx(Transaction.open(ctx), true);
    }

    @Override
    public void commit() {
        if (!owned) throw new IllegalStateException("Cannot commit a foreign transaction");
        ((Transaction) ctx).commit();
    }

    @Override
    public void close() {
        if (owned) ((Transaction) ctx).close();
    }

    @Override
    public void enlist(TxParticipant<?> participant) {
        // The journal is created once per participant and stored in platformBridge, so enlisting
        // the same participant again reuses it and its snapshots.
        Journal j = participant.platformBridge instanceof Journal existing ? existing : null;
        if (j == null) {
            j = new Journal(participant);
            participant.platformBridge = j;
        }
        j.updateSnapshots(ctx);
    }

    @Override
    public Object nativeHandle() {
        return ctx;
    }

    private static final class Journal extends SnapshotJournal<Object> {
        private final TxParticipant<?> p;

        Journal(TxParticipant<?> p) {
            this.p = p;
        }

        @Override
        protected Object createSnapshot() {
            return p.snapshotUnchecked();
        }

        @Override
        protected void revertToSnapshot(Object snapshot) {
            p.restoreUnchecked(snapshot);
        }

        @Override
        protected void onRootCommit(Object originalState) {
            p.finalCommit();
        }
    }
}
