package dev.galranex.pipster.core.tier;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.resource.FluidUnits;

/**
 * The tier ladder — five progressions.
 *
 * <p>Every rate here is a per-tick amount in native units — items, mB, gas
 * units, FE.
 */
public enum Tier {
    /**
     * Columns: name, items, fluid mB, gas units, energy, item batch max. Each rate is four times
     * the previous tier's (2, 8, 32, 128, 512 items), but the batch max is not.
     */
    T1("copper", 2, 100, 100, 1_000, 8),
    T2("reinforced", 8, 400, 400, 8_000, 32),
    T3("precision", 32, 1_600, 1_600, 64_000, 64),
    /** Tesseract-capable. */
    T4("resonant", 128, 6_400, 6_400, 512_000, 256),
    /** Tesseract-capable; pairs reach any dimension. */
    T5("quantum", 512, 25_600, 25_600, 4_096_000, 1_024);

    public static final int ITEM_ACCUMULATION_TICKS = 4;

    private final String serializedName;
    private final long itemsPerTick;
    private final long fluidMbPerTick;
    private final long gasUnitsPerTick;
    private final long energyPerTick;
    private final long itemBatchMax;

    Tier(String serializedName, long itemsPerTick, long fluidMbPerTick,
                         long gasUnitsPerTick, long energyPerTick, long itemBatchMax) {
        this.serializedName = serializedName;
        this.itemsPerTick = itemsPerTick;
        this.fluidMbPerTick = fluidMbPerTick;
        this.gasUnitsPerTick = gasUnitsPerTick;
        this.energyPerTick = energyPerTick;
        this.itemBatchMax = itemBatchMax;
    }

    public String serializedName() { return serializedName; }

    /** The 1-based level. */
    public int level() { return ordinal() + 1; }

    public long itemBatchMax() { return itemBatchMax; }

    /**
     * The per-tick rate for a budget domain, in that domain's unit: droplet
     * domains convert the mB rate of fluid or gas to droplets, declared
     * domains use the gas rate as is.
     */
    public long ratePerTick(ResourceDomain d) {
        return switch (d.unit()) {
            case ITEMS -> itemsPerTick;
            // For gas in a droplet domain, the gas rate is treated as mB. T1 gas converts exactly
            // like T1 fluid, 100 each.
            case DROPLETS -> d.kind() == ResourceKind.FLUID
                    ? FluidUnits.mbToDroplets(fluidMbPerTick)
                    : FluidUnits.mbToDroplets(gasUnitsPerTick);
            case ENERGY -> energyPerTick;
            case DECLARED -> gasUnitsPerTick;
        };
    }

    /** Nominal per-tick rate for a kind in native units; fluid is in mB. */
    public long nominal(ResourceKind kind) {
        return switch (kind) {
            case ITEM -> itemsPerTick;
            case FLUID -> fluidMbPerTick;
            case GAS -> gasUnitsPerTick;
            case ENERGY -> energyPerTick;
        };
    }

    public static Tier byLevel(int level) {
        Tier[] all = values();
        // Only 1..5 are valid; 0 and 6 throw.
        if (level < 1 || level > all.length) throw new IllegalArgumentException("Tier level " + level);
        return all[level - 1];
    }

    /** The tier this one progresses into — null at the top of the ladder. */
    public Tier next() {
        // Also relies on declaration order, with T5 last.
        return this == T5 ? null : values()[ordinal() + 1];
    }
}
