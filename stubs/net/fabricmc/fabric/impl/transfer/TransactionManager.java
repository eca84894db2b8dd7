// Stand-in for Fabric Transfer API's transaction machinery: one stack of open transactions per thread.
package net.fabricmc.fabric.impl.transfer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class TransactionManager {
    private static final ThreadLocal<TransactionManager> MANAGERS = ThreadLocal.withInitial(TransactionManager::new);

    private final Thread thread = Thread.currentThread();
    private final ArrayList<Tx> stack = new ArrayList<>();
    private final List<TransactionContext.OuterCloseCallback> outerCallbacks = new ArrayList<>();
    private boolean closing;

    public static TransactionManager current() {
        return MANAGERS.get();
    }

    public boolean isOpen() {
        return !stack.isEmpty();
    }

    public Transaction openOuter() {
        if (!stack.isEmpty() || closing) {
            throw new IllegalStateException("An outer transaction is already open on this thread");
        }
        return push();
    }

    private Tx push() {
        Tx tx = new Tx(stack.size());
        stack.add(tx);
        return tx;
    }

    private void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Transaction used from another thread than the one that opened it");
        }
    }

    private final class Tx implements Transaction {
        private final int depth;
        private final List<TransactionContext.CloseCallback> callbacks = new ArrayList<>();
        private boolean open = true;

        Tx(int depth) {
            this.depth = depth;
        }

        private void checkCurrent() {
            checkThread();
            if (!open) {
                throw new IllegalStateException("Transaction is already closed");
            }
            if (closing) {
                throw new IllegalStateException("Transaction operations are not allowed in close callbacks");
            }
            if (stack.get(stack.size() - 1) != this) {
                throw new IllegalStateException("A nested transaction is still open");
            }
        }

        @Override
        public int nestingDepth() {
            return depth;
        }

        @Override
        public Transaction openNested() {
            checkCurrent();
            return push();
        }

        @Override
        public Transaction getOpenTransaction(int d) {
            checkThread();
            if (d < 0 || d > depth || d >= stack.size()) {
                throw new IndexOutOfBoundsException("No open transaction at depth " + d);
            }
            return stack.get(d);
        }

        @Override
        public void addCloseCallback(TransactionContext.CloseCallback closeCallback) {
            checkThread();
            if (!open) {
                throw new IllegalStateException("Transaction is already closed");
            }
            callbacks.add(closeCallback);
        }

        @Override
        public void addOuterCloseCallback(TransactionContext.OuterCloseCallback outerCloseCallback) {
            checkThread();
            // Unlike Fabric, which rejects a null callback and a transaction that is no longer
            // open, anything is queued here, even from a closed transaction, and it runs at the
            // next outer close on this thread.
            outerCallbacks.add(outerCloseCallback);
        }

        @Override
        public void abort() {
            finish(TransactionContext.Result.ABORTED);
        }

        @Override
        public void commit() {
            finish(TransactionContext.Result.COMMITTED);
        }

        @Override
        public void close() {
            if (open) {
                abort();
            }
        }

        private void finish(TransactionContext.Result result) {
            checkCurrent();
            stack.remove(stack.size() - 1);
            RuntimeException failure = null;
            closing = true;
            try {
                // Last enlisted first, so rollbacks unwind in reverse order of the changes.
                for (int i = callbacks.size() - 1; i >= 0; i--) {
                    try {
                        callbacks.get(i).onClose(this, result);
                    } catch (RuntimeException e) {
                        if (failure == null) failure = e;
                    }
                }
            } finally {
                callbacks.clear();
                open = false;
                closing = false;
            }
            if (depth == 0) {
                List<TransactionContext.OuterCloseCallback> outer = new ArrayList<>(outerCallbacks);
                outerCallbacks.clear();
                for (TransactionContext.OuterCloseCallback cb : outer) {
                    try {
                        cb.afterOuterClose(result);
                    } catch (RuntimeException e) {
                        if (failure == null) failure = e;
                    }
                }
            }
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        public String toString() {
            return "Transaction[depth=" + depth + (open ? ", open]" : ", closed]");
        }
    }
}
