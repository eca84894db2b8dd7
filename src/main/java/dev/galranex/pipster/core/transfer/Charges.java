package dev.galranex.pipster.core.transfer;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.budget.Budgeted;
import dev.galranex.pipster.core.resource.BudgetScale;

import java.util.Arrays;

/**
 * The ordered spenders behind one grant, split into <b>source</b> and
 * <b>transit</b> spenders.
 */
public final class Charges {

    /**
     * Starting capacities are 4 and 32, and each array doubles when it is full.
     */
    private Budgeted[] source = new Budgeted[4];
    private int sourceCount;
    private Budgeted[] transit = new Budgeted[32];
    private int transitCount;

    public Charges clear() {
        // Only the used slots need nulling, so a reused instance drops its old spenders without
        // scanning the whole array.
        Arrays.fill(source, 0, sourceCount, null);
        Arrays.fill(transit, 0, transitCount, null);
        sourceCount = 0;
        transitCount = 0;
        return this;
    }

    public Charges source(Budgeted b) {
        if (sourceCount == source.length) source = Arrays.copyOf(source, sourceCount * 2);
        source[sourceCount++] = b;
        return this;
    }

    public Charges transit(Budgeted b) {
        if (transitCount == transit.length) transit = Arrays.copyOf(transit, transitCount * 2);
        transit[transitCount++] = b;
        return this;
    }

    public int sourceCount() { return sourceCount; }
    public int transitCount() { return transitCount; }
    /**
     * The index is not checked against the count. Positions past it hold null or throw.
     */
    public Budgeted sourceAt(int i) { return source[i]; }
    public Budgeted transitAt(int i) { return transit[i]; }

    /**
     * The min of every spender in this grant, scaled to the domain.
     * {@link Long#MAX_VALUE} when the grant carries no spenders.
     */
    public long limit(ResourceDomain domain, long tick) {
        long min = Long.MAX_VALUE;
        // The minimum is taken in budget units and scaled once at the end.
        for (int i = 0; i < sourceCount; i++) min = Math.min(min, source[i].available(tick));
        for (int i = 0; i < transitCount; i++) min = Math.min(min, transit[i].available(tick));
        // MAX_VALUE means unlimited and is returned unscaled. A spender that reports MAX_VALUE is
        // treated the same as no spender.
        return min == Long.MAX_VALUE
                ? Long.MAX_VALUE
                : BudgetScale.amountFor(domain, min);
    }

    /**
     * The limit from the <b>transit spenders alone</b>, scaled to the domain.
     * With no transit spender this is {@link Long#MAX_VALUE}.
     */
    public long transitLimit(ResourceDomain domain, long tick) {
        long min = Long.MAX_VALUE;
        for (int i = 0; i < transitCount; i++) min = Math.min(min, transit[i].available(tick));
        return min == Long.MAX_VALUE
                ? Long.MAX_VALUE
                : BudgetScale.amountFor(domain, min);
    }
}
