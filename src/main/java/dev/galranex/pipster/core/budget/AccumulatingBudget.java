package dev.galranex.pipster.core.budget;

/**
 * Tick budget with idle-time bonus: unused budget accumulates over time,
 * up to {@code accumulationTicks × rate}. A single withdrawal is limited to {@code batchMax}.
 *
 * <p>Lazy evaluation: the balance is computed on demand according to the number of ticks elapsed
 * since the last query — {@link #available}, {@link #balance} and {@link #chargeRaw} accumulate up to their time point,
 * {@link #refundRaw} does not and only applies within the last advanced tick.
 */
public final class AccumulatingBudget implements Budgeted {
    private long rate;
    private long cap;
    private long batchMax;
    private long balance;
    private long lastTick = Long.MIN_VALUE;
    private final int accumulationTicks;

    public AccumulatingBudget(long rate, int accumulationTicks, long batchMax) {
        this.accumulationTicks = accumulationTicks;
        configure(rate, batchMax);
    }

    public void configure(long rate, long batchMax) {
        if (rate < 0 || batchMax < 0) {
            throw new IllegalArgumentException();
        }
        this.rate = rate;
        this.batchMax = batchMax;
        // For example, rate 100 with 20 accumulationTicks gives a cap of 2000.
        this.cap = rate * accumulationTicks;
        // reconfiguration preserves the accumulated balance up to the new maximum
        if (balance > cap) {
            balance = cap;
        }
    }

    private void advance(long tick) {
        if (lastTick == Long.MIN_VALUE) {
            // The first query grants a single tick's rate, not the full cap.
            balance = rate; // first use: one full tick pre-loaded
        } else if (tick > lastTick) {
            long dt = tick - lastTick;
            // A gap of accumulationTicks or more refills to the cap; with rate 100, a 5-tick gap
            // adds 500.
            long add = dt >= accumulationTicks ? cap : rate * dt;
            balance = Math.min(cap, balance + add);
        }
        // An earlier tick never moves lastTick back and adds nothing.
        lastTick = Math.max(lastTick, tick);
    }

    public long balance(long tick) {
        advance(tick);
        return balance;
    }

    @Override
    public long available(long tick) {
        advance(tick);
        // batchMax limits one withdrawal, not the stored balance.
        return Math.min(balance, batchMax);
    }

    @Override
    public void chargeRaw(long tick, long amount) {
        advance(tick);
        // Overcharging floors the balance at zero instead of going negative.
        balance = Math.max(0, balance - amount);
    }

    @Override
    public void refundRaw(long tick, long amount) {
        // Only lastTick counts, because the balance has already been advanced past earlier ticks.
        if (tick == lastTick) {
            balance = Math.min(cap, balance + amount);
        }
        // different tick: the refund is ignored
    }
}
