// Stand-in for Fabric Transfer API's SnapshotParticipant: keeps one snapshot per nesting depth, restores it on
// abort, hands it to the parent on a nested commit, and calls onFinalCommit after the outer transaction commits.
package net.fabricmc.fabric.api.transfer.v1.transaction.base;

import java.util.ArrayList;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public abstract class SnapshotParticipant<T>
        implements TransactionContext.CloseCallback, TransactionContext.OuterCloseCallback {
    private static final Object NONE = new Object();
    private final ArrayList<Object> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void readSnapshot(T snapshot);

    /** Called when a snapshot is no longer needed. */
    protected void releaseSnapshot(T snapshot) {
    }

    /** Called after the outer transaction committed, once per transaction this participant changed in. */
    protected void onFinalCommit() {
    }

    /** Call before each change: takes a snapshot the first time at this depth and enlists for the close. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.nestingDepth();
        while (snapshots.size() <= depth) {
            snapshots.add(NONE);
        }
        if (snapshots.get(depth) == NONE) {
            snapshots.set(depth, createSnapshot());
            transaction.addCloseCallback(this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClose(TransactionContext transaction, TransactionContext.Result result) {
        int depth = transaction.nestingDepth();
        T snapshot = (T) snapshots.set(depth, NONE);
        if (result.wasAborted()) {
            readSnapshot(snapshot);
            releaseSnapshot(snapshot);
        } else if (depth > 0) {
            // The parent keeps the older state: adopt ours only if it has none yet.
            if (snapshots.get(depth - 1) == NONE) {
                snapshots.set(depth - 1, snapshot);
                transaction.getOpenTransaction(depth - 1).addCloseCallback(this);
            } else {
                releaseSnapshot(snapshot);
            }
        } else {
            releaseSnapshot(snapshot);
            transaction.addOuterCloseCallback(this);
        }
    }

    @Override
    public void afterOuterClose(TransactionContext.Result result) {
        onFinalCommit();
    }
}
