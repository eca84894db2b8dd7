package dev.galranex.pipster.core.budget;

/**
 * Simulation work budget. Limits the number of slot visits and endpoint attempts.
 *
 * <p>Budget can be hierarchical: every charge is also applied to the parent budget,
 * and a budget counts as exhausted when its parent is.
 */
public final class WorkBudget {
    /**
     * Counters are signed and can drop below zero.
     */
    private int endpointAttempts;
    private int slotVisits;
    private final WorkBudget parent;

    public WorkBudget(int endpointAttempts, int slotVisits, WorkBudget parent) {
        this.endpointAttempts = endpointAttempts;
        this.slotVisits = slotVisits;
        this.parent = parent;
    }

    public static WorkBudget unlimited() {
        // No parent, and each counter starts at Integer.MAX_VALUE.
        return new WorkBudget(Integer.MAX_VALUE, Integer.MAX_VALUE, null);
    }

    public boolean exhausted() {
        // Checks before charging only. With 3 visits left, visitSlots(10) succeeds and leaves -7.
        return endpointAttempts <= 0 || slotVisits <= 0 || (parent != null && parent.exhausted());
    }

    public boolean tryEndpointAttempt() {
        if (exhausted()) {
            return false;
        }
        endpointAttempts--;
        if (parent != null) {
            // Only the immediate parent is debited. exhausted consults every ancestor, but no
            // ancestor beyond the parent is charged.
            parent.endpointAttempts--;
        }
        return true;
    }

    /** Charges {@code n} slot visits against this budget and its parent. */
    public boolean visitSlots(int n) {
        if (exhausted()) {
            return false;
        }
        slotVisits -= n;
        if (parent != null) {
            parent.slotVisits -= n;
        }
        return true;
    }

    public boolean canVisitSlot() {
        return !exhausted();
    }

    public int remainingEndpointAttempts() {
        return endpointAttempts;
    }

    public int remainingSlotVisits() {
        return slotVisits;
    }
}
