// Stand-in for NeoForge's TransactionContext (transfer API): a view of an open transaction.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** 0 for a root transaction, parent depth + 1 for a nested one. */
    int depth();
}
