// Stand-in for NeoForge's SnapshotJournal (transfer API): keeps one snapshot per transaction depth,
// restores it on abort, hands it to the parent on nested commit, reports the root commit.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotJournal<T> {
    private static final Object NONE = new Object();
    private final List<Object> snapshots = new ArrayList<>();

    protected SnapshotJournal() {
    }

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called once the root transaction committed, with the state from before it. */
    protected void onRootCommit(T originalState) {
    }

    /** Call before changing state under {@code transaction}. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        tx.checkCurrent();
        int depth = tx.depth();
        while (snapshots.size() <= depth) snapshots.add(NONE);
        if (snapshots.get(depth) == NONE) {
            snapshots.set(depth, createSnapshot());
            tx.journals.add(this);
        }
    }

    private Object take(int depth) {
        Object s = snapshots.get(depth);
        snapshots.set(depth, NONE);
        return s;
    }

    @SuppressWarnings("unchecked")
    void revert(int depth) {
        revertToSnapshot((T) take(depth));
    }

    void moveToParent(int depth, Transaction parent) {
        Object s = take(depth);
        if (snapshots.get(depth - 1) == NONE) {
            snapshots.set(depth - 1, s);
            parent.journals.add(this);
        }
    }

    Object takeRoot() {
        return take(0);
    }

    @SuppressWarnings("unchecked")
    void rootCommitted(Object original) {
        onRootCommit((T) original);
    }
}
