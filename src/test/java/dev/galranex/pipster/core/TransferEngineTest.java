/*
 * Moves water between fake endpoints through TransferEngine and checks what each case leaves
 * behind: the amounts in both endpoints, the pipe's tick budget and the transaction state. The
 * engine takes the ledger and opens outer transactions from SimpleTransactions. A move that is
 * rolled back therefore returns both the resources and the budget charge. Each test starts with
 * the ledger at tick 7, a source holding 1000 of 1000, and a pipe budget of 250.
 */
package dev.galranex.pipster.core;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.BudgetLedger;
import dev.galranex.pipster.core.budget.TickBudget;
import dev.galranex.pipster.core.budget.WorkBudget;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.endpoint.Endpoint;
import dev.galranex.pipster.core.endpoint.LegacyEndpoint;
import dev.galranex.pipster.core.endpoint.ResourceScanner;
import dev.galranex.pipster.core.endpoint.TransactionalEndpoint;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import dev.galranex.pipster.core.transfer.Charges;
import dev.galranex.pipster.core.transfer.TransferEngine;
import dev.galranex.pipster.core.tx.SimpleTransactions;
import dev.galranex.pipster.core.tx.Tx;
import dev.galranex.pipster.core.tx.TxParticipant;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Budgeted moves, and their rollback through the transaction and the ledger. */
class TransferEngineTest {
    private static final ResourceKey WATER = SimpleKey.of(ResourceDomain.FLUID, "minecraft:water");
    /**
     * Every charge and budget read uses this one tick number, so they all refer to the same tick.
     */
    private static final long TICK = 7;

    /** In-memory tank whose changes join the transaction. */
    static class Tank extends TxParticipant<Long> implements TransactionalEndpoint {
        long amount;
        final long capacity;
        /**
         * Added to what insert reports, so a target can claim more than it took; 0 keeps reports
         * exact.
         */
        long overReport;

        Tank(long amount, long capacity) {
            this.amount = amount;
            this.capacity = capacity;
        }

        @Override public ResourceDomain domain() { return ResourceDomain.FLUID; }
        @Override public int scan(int cursor, ResourceScanner scanner, WorkBudget budget) { return 0; }
        @Override public long amountOf(ResourceKey key, WorkBudget budget) { return amount; }

        @Override
        public long insert(ResourceKey key, long n, Tx tx) {
            // Takes no more than the free room: with amount 0 and capacity 10,000, a request of
            // 250 is taken in full.
            long in = Math.min(n, capacity - amount);
            // Enlisting before the change lets the transaction hold the old amount, which
            // readSnapshot writes back on rollback.
            tx.enlist(this);
            amount += in;
            return in + overReport;
        }

        @Override
        public long extract(ResourceKey key, long n, Tx tx) {
            long out = Math.min(n, amount);
            tx.enlist(this);
            amount -= out;
            return out;
        }

        @Override protected Long createSnapshot() { return amount; }
        @Override protected void readSnapshot(Long s) { amount = s; }
    }

    private final SimpleTransactions txs = new SimpleTransactions();
    private final BudgetLedger ledger = new BudgetLedger();
    /**
     * The engine gets the ledger for charges and a factory for outer transactions.
     */
    private final TransferEngine engine = new TransferEngine(ledger, txs::openOuter);
    private final TickBudget pipe = new TickBudget(250);
    /**
     * Transit charges go against the pipe budget of 250 per tick.
     */
    private final Charges charges = new Charges().transit(pipe);
    private final ResourceBuffer buffer = new ResourceBuffer(1000);
    private final Tank src = new Tank(1000, 1000);

    @BeforeEach
    void beginTick() {
        ledger.beginTick(TICK);
    }

    private long move(Endpoint dst) {
        // Asks for 1000, more than the budget allows, at tick 7.
        return engine.move(src, dst, WATER, 1000, charges, buffer, TICK);
    }

    @Test
    void moveStopsAtBudget() {
        Tank dst = new Tank(0, 10_000);
        // The budget of 250 caps the move: the source drops to 750 and the budget falls to 0.
        assertEquals(250, move(dst));
        assertEquals(750, src.amount);
        assertEquals(250, dst.amount);
        assertEquals(0, pipe.available(TICK));
    }

    @Test
    void targetOverReportRollsBackWholeMove() {
        Tank dst = new Tank(0, 10_000);
        // Reporting one more than was inserted makes the engine undo the whole move: both amounts,
        // the charge and the open transaction return to their start.
        dst.overReport = 1;
        assertEquals(0, move(dst));
        assertTrue(engine.lastOutcome().targetAnomaly);
        assertEquals(1000, src.amount);
        assertEquals(0, dst.amount);
        assertEquals(250, pipe.available(TICK));
        assertFalse(txs.isOpen());
    }

    @Test
    void targetTakingLessOnCommitRunUndoesExtract() {
        Tank dst = new Tank(0, 10_000) {
            int calls;

            @Override
            public long insert(ResourceKey key, long n, Tx tx) {
                // The first insert takes everything and each later one takes half, so the engine
                // abandons the move and undoes the extract.
                return super.insert(key, calls++ == 0 ? n : n / 2, tx);
            }
        };
        assertEquals(0, move(dst));
        // A shortfall on the later run is not flagged as a target anomaly, unlike over-reporting.
        assertFalse(engine.lastOutcome().targetAnomaly);
        assertEquals(1000, src.amount);
        assertEquals(0, dst.amount);
        assertEquals(250, pipe.available(TICK));
    }

    @Test
    void legacyTargetShortfallGoesBackToSource() {
        LegacyEndpoint dst = new LegacyEndpoint() {
            @Override public ResourceDomain domain() { return ResourceDomain.FLUID; }
            @Override public int scan(int cursor, ResourceScanner scanner, WorkBudget budget) { return 0; }
            @Override public long amountOf(ResourceKey key, WorkBudget budget) { return 0; }
            // In simulation the legacy target accepts everything, but a real insert takes at most
            // 40.
            @Override public long simulateInsert(ResourceKey key, long n) { return n; }
            @Override public long insert(ResourceKey key, long n) { return Math.min(n, 40); }
            @Override public long simulateExtract(ResourceKey key, long n) { return 0; }
            @Override public void extract(ResourceKey key, long n, ExtractSink sink) { }
        };
        // Only 40 moves: the source ends at 960, the buffer is empty so the other 210 went back to
        // the source, and 40 is charged, leaving 210.
        assertEquals(40, move(dst));
        assertEquals(960, src.amount);
        assertTrue(buffer.isEmpty());
        assertEquals(210, pipe.available(TICK));
    }

    @Test
    void parentRollbackUndoesCommittedChild() {
        Tank t = new Tank(10, 100);
        try (Tx outer = txs.openOuter()) {
            try (Tx inner = outer.openNested()) {
                // The nested commit brings the tank to 15, but closing the outer transaction
                // without a commit rolls it back to 10.
                t.insert(WATER, 5, inner);
                inner.commit();
            }
            assertEquals(15, t.amount);
        }
        assertEquals(10, t.amount);
    }

    @Test
    void ledgerRollbackRefundsCharges() {
        try (Tx tx = txs.openOuter()) {
            // Charging 100 inside a transaction lowers availability to 150, and closing it
            // uncommitted refunds the charge back to 250.
            ledger.charge(pipe, 100, tx);
            assertEquals(150, pipe.available(TICK));
        }
        assertEquals(250, pipe.available(TICK));
    }

    @Test
    void ledgerRefusesChargeOverAvailable() {
        // 251 is one over the 250 available, so the charge throws and nothing is taken; this call
        // passes no transaction.
        assertThrows(IllegalStateException.class, () -> ledger.charge(pipe, 251, null));
        assertEquals(250, pipe.available(TICK));
    }
}
