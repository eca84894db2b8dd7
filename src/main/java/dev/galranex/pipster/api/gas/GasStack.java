package dev.galranex.pipster.api.gas;

import java.util.Objects;

/**
 * One stored quantity of a gas. {@code components} is opaque string data
 * (empty string for plain gases). Two stacks are the same gas iff both id and
 * components are equal.
 */
public record GasStack(String gasId, String components, long amount) {
    public static final GasStack EMPTY = new GasStack("minecraft:empty", "", 0L);

    public GasStack {
        Objects.requireNonNull(gasId, "gasId");
        Objects.requireNonNull(components, "components");
        // Zero is allowed; only negative amounts are rejected.
        if (amount < 0) {
            throw new IllegalArgumentException("negative amount");
        }
    }

    public boolean isEmpty() {
        // Any stack with amount 0 counts as empty, whatever its id or components.
        return amount == 0 || this == EMPTY;
    }

    /** The same-gas rule: id AND identical component data. */
    public boolean sameGas(String otherId, String otherComponents) {
        // Components must match exactly as strings. No normalisation is applied.
        return gasId.equals(otherId) && components.equals(otherComponents);
    }
}
