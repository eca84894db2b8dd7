// Stand-in for CC:Tweaked's PeripheralType: a peripheral's primary type (may be absent) and additional types.
package dan200.computercraft.api.peripheral;

import java.util.Set;

public record PeripheralType(String primaryType, Set<String> additionalTypes) {
    public static PeripheralType untyped() {
        return new PeripheralType(null, Set.of());
    }

    public static PeripheralType ofAdditional(String type) {
        return new PeripheralType(null, Set.of(type));
    }
}
