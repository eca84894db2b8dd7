package dev.galranex.pipster.core.tesseract;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.budget.TickBudget;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.tier.Tier;

import java.util.UUID;

/** One tile of a Tesseract — all of its channels and all six of their sides. */
public final class TesseractMember {

    /**
     * Every per-kind array is indexed by the ResourceKind ordinal.
     */
    private static final int KINDS = ResourceKind.values().length;

    private final Object owner;
    private final long pos;
    private final String dimension;
    private final Tier tier;

    /**
     * A tile is bound independently per ResourceKind — its own channel and the
     * player who bound it.
     */
    private final UUID[] binding = new UUID[KINDS];
    private final UUID[] boundBy = new UUID[KINDS];

    /** By kind then side. */
    private final TesseractSide[][] sides = new TesseractSide[KINDS][6];

    /** One budget per kind, shared by every side of it. */
    private final TickBudget[] budgets = new TickBudget[KINDS];

    boolean loaded;

    public TesseractMember(Object owner, long pos, String dimension, Tier tier) {
        // Only T4 and T5 can build a Tesseract; any other tier is rejected before any field is
        // set.
        if (tier != Tier.T4 && tier != Tier.T5) {
            throw new IllegalArgumentException("Tesseracts are T4 or T5");
        }
        this.owner = owner;
        this.pos = pos;
        this.dimension = dimension;
        this.tier = tier;
        // Each kind's budget runs at the tier's rate for that kind's budget domain. All six sides
        // of the kind draw on it.
        for (ResourceKind kind : ResourceKind.values()) {
            budgets[kind.ordinal()] = new TickBudget(tier.ratePerTick(
                    BudgetScale.budgetDomain(kind)));
            for (int s = 0; s < 6; s++) {
                sides[kind.ordinal()][s] = new TesseractSide(this, s, kind);
            }
        }
    }

    public Object owner() { return owner; }
    public long pos() { return pos; }
    public String dimension() { return dimension; }
    public Tier tier() { return tier; }
    public boolean isQuantum() { return tier == Tier.T5; } // any dimension

    /**
     * The side index must be 0..5. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public TesseractSide side(ResourceKind kind, int side) { return sides[kind.ordinal()][side]; }
    public TickBudget budget(ResourceKind kind) { return budgets[kind.ordinal()]; }
    public UUID binding(ResourceKind kind) { return binding[kind.ordinal()]; }
    public UUID boundBy(ResourceKind kind) { return boundBy[kind.ordinal()]; }

    /** Public setter for restoring persisted bindings. */
    public void restoreBinding(ResourceKind kind, UUID channel, UUID player) {
        // The channel and the binding player are always written together, so they stay paired per
        // kind.
        binding[kind.ordinal()] = channel;
        boundBy[kind.ordinal()] = player;
    }

    void setBinding(ResourceKind kind, UUID channel, UUID player) {
        binding[kind.ordinal()] = channel;
        boundBy[kind.ordinal()] = player;
    }

    public boolean isLoaded() { return loaded; }

    /** Quantum pairs reach everything; the rest must share a dimension. */
    public boolean canReach(TesseractMember other) {
        // A T5 and a T4 in different dimensions cannot reach each other; both must be quantum.
        return dimension.equals(other.dimension) || (isQuantum() && other.isQuantum());
    }
}
