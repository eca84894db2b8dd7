// Stand-in for NeoForge's Transaction (transfer API): nested per-thread transactions; closing
// without commit reverts every journal enlisted in it, a root commit finalises them.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Deque<Transaction>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final int depth;
    private final Thread thread = Thread.currentThread();
    final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean open = true;

    private Transaction(int depth) {
        this.depth = depth;
    }

    public static Transaction openRoot() {
        return open(null);
    }

    /** Opens a root transaction when {@code parent} is null, else a transaction nested in it. */
    public static Transaction open(@Nullable TransactionContext parent) {
        Deque<Transaction> stack = OPEN.get();
        if (parent == null) {
            if (!stack.isEmpty()) throw new IllegalStateException("A transaction is already open on this thread");
        } else if (stack.peek() != parent) {
            throw new IllegalStateException("The parent is not the innermost open transaction of this thread");
        }
        Transaction tx = new Transaction(stack.size());
        stack.push(tx);
        return tx;
    }

    @Override
    public int depth() {
        return depth;
    }

    /** The journal may only change under the innermost open transaction of its own thread. */
    void checkCurrent() {
        if (!open || Thread.currentThread() != thread || OPEN.get().peek() != this) {
            throw new IllegalStateException("Transaction " + depth + " is not the current open transaction");
        }
    }

    public void commit() {
        checkCurrent();
        finish();
        if (depth > 0) {
            Transaction parent = OPEN.get().peek();
            for (SnapshotJournal<?> j : journals) j.moveToParent(depth, parent);
        } else {
            List<Object> originals = new ArrayList<>(journals.size());
            for (SnapshotJournal<?> j : journals) originals.add(j.takeRoot());
            for (int i = 0; i < journals.size(); i++) journals.get(i).rootCommitted(originals.get(i));
        }
    }

    /** Aborts unless already committed: journals are reverted newest first. */
    @Override
    public void close() {
        if (!open) return;
        checkCurrent();
        finish();
        for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).revert(depth);
    }

    private void finish() {
        open = false;
        OPEN.get().pop();
    }
}
