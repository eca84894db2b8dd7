/*
 * Filter card tiers. Each tier fixes how many rule slots are honoured and whether rules with tag,
 * namespace or component conditions, and rules with quantity conditions, may take effect.
 */
package dev.galranex.pipster.core.filter;

public enum CardTier {

    /**
     * With zero capacity no slot is ever active, and FilterSettings.test lets every key through
     * when the card is NONE.
     */
    NONE(0, false, false),
    BASIC(9, false, false),
    ADVANCED(27, true, false),
    PRECISION(54, true, true);

    /**
     * This equals PRECISION's capacity, the largest of the tiers. FilterSettings uses it to bound
     * stored slots whatever card is fitted.
     */
    public static final int MAX_RULES = 54;

    private final int ruleCapacity;
    private final boolean advancedConditions;
    private final boolean quantityRules;

    CardTier(int ruleCapacity, boolean advancedConditions, boolean quantityRules) {
        this.ruleCapacity = ruleCapacity;
        this.advancedConditions = advancedConditions;
        this.quantityRules = quantityRules;
    }

    public int ruleCapacity() {
        return ruleCapacity;
    }

    public boolean supportsAdvanced() {
        return advancedConditions;
    }

    public boolean supportsQuantity() {
        return quantityRules;
    }
}
