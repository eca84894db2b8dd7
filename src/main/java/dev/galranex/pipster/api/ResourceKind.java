package dev.galranex.pipster.api;

/**
 * Top-level kind of resource a transport network carries. {@link ResourceDomain} ids live under
 * these kinds.
 */
public enum ResourceKind {
    ITEM("item"),
    FLUID("fluid"),
    GAS("gas"),
    ENERGY("energy");

    private final String serializedName;

    ResourceKind(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return serializedName;
    }

    /**
     * Exact, case-sensitive match. An unknown name or null throws, unlike ResourceDomain.byId,
     * which returns null.
     */
    public static ResourceKind bySerializedName(String name) {
        for (ResourceKind k : ResourceKind.values()) {
            if (k.serializedName.equals(name)) {
                return k;
            }
        }
        throw new IllegalArgumentException("Unknown resource kind: " + name);
    }
}
