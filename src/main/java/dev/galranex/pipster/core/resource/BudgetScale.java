package dev.galranex.pipster.core.resource;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.api.UnitScale;
import dev.galranex.pipster.core.util.CheckedMath;

/**
 * Maps between a {@link ResourceDomain} and its budget {@link ResourceKind kind}.
 * A budget counts integer amount units. The single exception is a gas domain in the
 * {@link UnitScale#DECLARED declared} unit scale: one amount is worth
 * {@link #GAS_DECLARED_SCALE} budget units.
 */
public final class BudgetScale {

    /** Budget units per amount for a gas in its declared unit scale. */
    public static final long GAS_DECLARED_SCALE = 81L;

    private BudgetScale() {
    }

    /** Budget units consumed per logical unit for the given domain (declared-scale gas only differs). */
    public static long unitsPerAmount(ResourceDomain domain) {
        // Only a GAS domain with DECLARED unit scale is scaled. Every other domain, including gas
        // in any other scale, costs one budget unit per amount.
        return domain.kind() == ResourceKind.GAS && domain.unit() == UnitScale.DECLARED
                ? GAS_DECLARED_SCALE : 1L;
    }

    /** The budget domain a resource kind's channel budget is denominated in. */
    public static ResourceDomain budgetDomain(ResourceKind kind) {
        return switch (kind) {
            case ITEM -> ResourceDomain.ITEM;
            case FLUID -> ResourceDomain.FLUID;
            case ENERGY -> ResourceDomain.ENERGY;
            case GAS -> ResourceDomain.FLUID_GAS;
        };
    }

    /** Maximum whole logical units the remaining {@code budgetUnits} can carry at this domain's scale. */
    public static long amountFor(ResourceDomain domain, long budgetUnits) {
        // Floor division: 200 budget units at scale 81 carry 2 whole amounts (162 units). The 38
        // left over cannot pay for a third.
        return budgetUnits / unitsPerAmount(domain);
    }

    /** Budget units consumed by moving {@code amount} logical units (saturating). */
    public static long cost(ResourceDomain domain, long amount) {
        long s = unitsPerAmount(domain);
        // Scale 1 returns the amount unchanged. Otherwise the product saturates, e.g. 3 amounts at
        // scale 81 cost 243 units.
        return s == 1L ? amount : CheckedMath.mulSat(amount, s);
    }
}
