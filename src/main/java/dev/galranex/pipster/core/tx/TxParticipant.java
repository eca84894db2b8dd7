package dev.galranex.pipster.core.tx;

/**
 * Abstract adapter for a participant whose state should be snapshotted/restored
 * independently of its depth (nesting is handled by {@link Tx}, not the
 * participant):
 * <ul>
 *   <li>{@link #createSnapshot()} is called once, the first time the
 *       participant is enlisted in a given transaction.</li>
 *   <li>{@link #readSnapshot(Object)} is called on rollback to restore a
 *       snapshot.</li>
 *   <li>{@link #onFinalCommit()} is only called when the outermost transaction
 *       commits (not for nested commits merging into their parent).</li>
 * </ul>
 */
public abstract class TxParticipant<S> {

    public Object platformBridge;

    protected abstract S createSnapshot();

    protected abstract void readSnapshot(S snapshot);

    protected void onFinalCommit() {
        // no-op by default
    }

    // Untyped bridges used by the transaction frames.
    @SuppressWarnings("unchecked")
    public final void restoreUnchecked(Object snapshot) {
        // The cast is unchecked because of erasure. A snapshot of the wrong type only fails where
        // readSnapshot uses it.
        readSnapshot((S) snapshot);
    }

    /**
     * Frames call this once per participant per frame, on its first enlist.
     */
    public final Object snapshotUnchecked() { return createSnapshot(); }

    /**
     * Called only from a depth-0 commit, in enlist order.
     */
    public final void finalCommit() { onFinalCommit(); }
}
