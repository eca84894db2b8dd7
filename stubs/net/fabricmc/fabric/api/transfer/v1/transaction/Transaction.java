// Stand-in for Fabric Transfer API's Transaction: thread-bound nested transactions; closing without commit aborts.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import net.fabricmc.fabric.impl.transfer.TransactionManager;

public interface Transaction extends AutoCloseable, TransactionContext {
    /** Opens the outer transaction of the current thread; fails if one is already open on it. */
    static Transaction openOuter() {
        return TransactionManager.current().openOuter();
    }

    /** True when a transaction is open on the current thread. */
    static boolean isOpen() {
        return TransactionManager.current().isOpen();
    }

    void abort();

    void commit();

    /** Aborts the transaction if it was neither committed nor aborted yet. */
    @Override
    void close();
}
