package dev.galranex.pipster.core.budget;

/**
 * Common interface so BudgetLedger can charge and refund any budget kind.
 */
public interface Budgeted {
    /** Readable available amount (no spend). */
    long available(long tick);

    /** Books capacity. Transactionless: rollback only via {@link BudgetLedger}. */
    void chargeRaw(long tick, long amount);

    /** Undoes a capacity charge while it remains in the charge tick. */
    void refundRaw(long tick, long amount);
}
