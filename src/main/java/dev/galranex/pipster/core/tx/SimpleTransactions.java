package dev.galranex.pipster.core.tx;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tiny, self-contained nested snapshot transaction.
 */
public final class SimpleTransactions {

    /**
     * Open frames, outermost first. The last element is always the innermost open frame, and each
     * frame's index equals its depth.
     */
    private final List<Frame> stack = new ArrayList<>();

    /** Open the outer transaction. Throws if one is already open. */
    public Tx openOuter() {
        if (!stack.isEmpty()) {
            throw new IllegalStateException("An outer transaction is already open");
        }
        return push();
    }

    public boolean isOpen() { return !stack.isEmpty(); }

    private Frame push() {
        // Depth is the stack size before the push, so the outer frame gets 0 and each nested frame
        // gets its parent's depth plus one.
        Frame f = new Frame(stack.size());
        stack.add(f);
        return f;
    }

    private final class Frame implements Tx {
        final int depth;
        // Enlist order is kept separately so close() can restore in reverse
        // order while commit() can merge upward in the original order.
        final Map<TxParticipant<?>, Object> snapshots = new IdentityHashMap<>();
        final List<TxParticipant<?>> order = new ArrayList<>();
        boolean closed;

        Frame(int depth) { this.depth = depth; }

        private void checkInnermost() {
            if (closed) {
                throw new IllegalStateException("Transaction already closed");
            }
            // Only the top frame may commit, close or open a child, so frames always end in
            // reverse order of opening.
            if (stack.get(stack.size() - 1) != this) {
                throw new IllegalStateException("Not the innermost transaction");
            }
        }

        @Override public int nestingDepth() { return depth; }

        @Override
        public Tx openNested() {
            checkInnermost();
            return push();
        }

        @Override
        public void enlist(TxParticipant<?> p) {
            if (closed) {
                throw new IllegalStateException("Transaction already closed");
            }
            // The snapshot is taken only on the first enlist in this frame, so it holds the state
            // from before this frame changed anything.
            if (!snapshots.containsKey(p)) {
                snapshots.put(p, p.snapshotUnchecked());
                order.add(p);
            }
        }

        @Override
        public void commit() {
            checkInnermost();
            closed = true;
            // Popped before the merge so that the parent is now the top of the stack.
            stack.remove(stack.size() - 1);
            if (depth > 0) {
                // Hand snapshots the parent doesn't have yet up to it, so that a
                // rollback of the parent also undoes what this child changed.
                Frame parent = stack.get(stack.size() - 1);
                for (TxParticipant<?> p : order) {
                    // A snapshot the parent already holds is older and is kept. The child's newer
                    // one is dropped, so a parent rollback restores the state from before the
                    // parent began.
                    if (!parent.snapshots.containsKey(p)) {
                        parent.snapshots.put(p, snapshots.get(p));
                        parent.order.add(p);
                    }
                }
            } else {
                for (TxParticipant<?> p : order) {
                    p.finalCommit();
                }
            }
        }

        @Override
        public void close() {
            // A committed frame is already closed, so the close() at the end of try-with-resources
            // does nothing after commit().
            if (closed) return;  // idempotent, safe in try-finally
            checkInnermost();
            closed = true;
            stack.remove(stack.size() - 1);
            // Restore in reverse enlist order.
            for (int i = order.size() - 1; i >= 0; i--) {
                TxParticipant<?> p = order.get(i);
                p.restoreUnchecked(snapshots.get(p));
            }
        }
    }
}
