package dev.galranex.pipster.core.tx;

/**
 * A transaction handle. {@link #close()} without a prior {@link #commit()}
 * rolls back, which makes this safe to use in try-with-resources blocks:
 * <pre>{@code
 * try (Tx tx = transactions.openOuter()) {
 *     // ... enlist participants, mutate handlers ...
 *     tx.commit();   // only reached on success
 * }                   // AutoCloseable: rolls back if an exception skipped commit()
 * }</pre>
 */
public interface Tx extends AutoCloseable {

    /** 0 for the outer transaction, 1 for its first nested child, etc. */
    int nestingDepth();

    /** Open a child transaction. Must be called on the innermost open transaction. */
    Tx openNested();

    /**
     * Commit this transaction: its effects become permanent if it's the outer
     * transaction, or merge into the parent transaction otherwise.
     */
    void commit();

    /**
     * Close without committing. For an outer transaction this rolls back all
     * enlisted participants to their pre-transaction state. For a nested
     * transaction it rolls back just that child.
     */
    @Override
    void close();

    /** Convenience: {@link #close()} has rollback semantics by default. */
    default void abort() { close(); }

    /** Enlist a participant for snapshotting. No-op if already enlisted. */
    void enlist(TxParticipant<?> p);

    /**
     * The native transaction handle behind this {@code Tx}, or {@code null} for
     * a transaction that has none.
     */
    default Object nativeHandle() { return null; }
}
