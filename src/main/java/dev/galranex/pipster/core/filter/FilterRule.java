package dev.galranex.pipster.core.filter;

/**
 * A filter rule: exact id and/or tag, optionally with a namespace
 * restriction and exact components. Quantity thresholds are a Precision
 * Card feature. Null means the field does not participate in matching.
 */
public record FilterRule(String id, String tag, String namespace, String components,
                         long quantity, QuantityMode quantityMode) {

    public enum QuantityMode {

        /** Ordinary resource matching; no quantity condition. */
        NONE,

        /** Leave this amount in the scanned source; transfer only surplus. */
        SOURCE_RESERVE,

        /** Pull enough to raise the visible target stock to this amount. */
        TARGET_STOCK
    }

    /** Maximum length of id, tag and namespace strings. */
    public static final int MAX_STRING = 256;

    /**
     * Null fields do not take part in matching. Empty strings are rejected, so only null means
     * "unset".
     */
    public FilterRule {
        check(id);
        check(tag);
        check(namespace);
        if (components != null && components.length() > 4096) {
            throw new IllegalArgumentException("components too long");
        }
        if (quantity < 0) {
            throw new IllegalArgumentException("quantity");
        }
        // A null mode becomes NONE, so quantityMode is never null after construction.
        if (quantityMode == null) {
            quantityMode = QuantityMode.NONE;
        }
    }

    private static void check(String s) {
        if (s != null && (s.isEmpty() || s.length() > MAX_STRING)) {
            throw new IllegalArgumentException("Invalid filter string");
        }
    }

    public static FilterRule ofId(String id) {
        return new FilterRule(id, null, null, null, 0, QuantityMode.NONE);
    }

    public static FilterRule ofTag(String tag) {
        return new FilterRule(null, tag, null, null, 0, QuantityMode.NONE);
    }

    public static FilterRule ofNamespace(String ns) {
        return new FilterRule(null, null, ns, null, 0, QuantityMode.NONE);
    }

    /**
     * Quantity is ignored here: a rule with only a quantity still counts as empty.
     */
    public boolean isEmpty() {
        return id == null && tag == null && namespace == null && components == null;
    }

    public boolean usesAdvanced() {
        return tag != null || namespace != null || components != null;
    }

    /**
     * A mode with quantity 0 is no quantity rule, so it does not need a Precision card.
     */
    public boolean usesQuantity() {
        return quantityMode != QuantityMode.NONE && quantity > 0;
    }

    /**
     * Advanced fields need ADVANCED or higher, and a quantity needs PRECISION. NONE supports
     * nothing.
     */
    public boolean supportedBy(CardTier card) {
        if (card == CardTier.NONE) {
            return false;
        }
        return (!usesAdvanced() || card.supportsAdvanced())
                && (!usesQuantity() || card.supportsQuantity());
    }
}
