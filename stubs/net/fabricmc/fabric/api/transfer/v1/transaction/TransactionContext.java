// Stand-in for Fabric Transfer API's TransactionContext: a handle on an open transaction at some nesting depth,
// to open nested transactions and enlist close callbacks.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    /** 0 for the outer transaction, +1 for each level of nesting. */
    int nestingDepth();

    /** Opens a transaction nested in this one; only allowed on the innermost open transaction. */
    Transaction openNested();

    /** The open transaction at the given depth (0 = outer), up to and including this one. */
    Transaction getOpenTransaction(int depth);

    /** Called when this transaction closes, innermost-registered first. */
    void addCloseCallback(CloseCallback closeCallback);

    /** Called once the outer transaction has fully closed (no transaction open any more). */
    void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

    enum Result {
        ABORTED, COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

        public boolean wasCommitted() {
            return this == COMMITTED;
        }
    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}
