/*
 * Tracks usage against a fixed capacity for the single tick that was last charged. Reads for any
 * other tick see zero usage, and the first charge of a new tick resets the count. Refunds only
 * count in that same tick.
 */
package dev.galranex.pipster.core.budget;

/**
 * Per-tick budget with a fixed capacity. Usage is reset lazily when a new tick is charged.
 */
public final class TickBudget implements Budgeted {
    private long capacity;
    private long tick = Long.MIN_VALUE;
    private long used;

    public TickBudget(long capacity) {
        setCapacity(capacity);
    }

    public void setCapacity(long capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity");
        }
        this.capacity = capacity;
    }

    public long capacity() {
        return capacity;
    }

    public long used(long tick) {
        return this.tick == tick ? used : 0;
    }

    @Override
    public long available(long tick) {
        // Charged 30 of 100 in tick 7, available(7) is 70 and available(8) is 100.
        long u = this.tick == tick ? used : 0;
        return Math.max(0, capacity - u);
    }

    @Override
    public void chargeRaw(long tick, long amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("amount");
        }
        if (this.tick != tick) {
            this.tick = tick;
            this.used = 0;
        }
        // No capacity check is made here. used can pass capacity, and available then reports 0.
        this.used += amount;
    }

    @Override
    public void refundRaw(long tick, long amount) {
        if (this.tick == tick) {
            used = Math.max(0, used - amount);
        }
    }
}
