// Stand-in for CC:Tweaked's GenericPeripheral: a generic source that also gives the peripheral a type.
package dan200.computercraft.api.peripheral;

import dan200.computercraft.api.lua.GenericSource;

public interface GenericPeripheral extends GenericSource {
    default PeripheralType getType() {
        return PeripheralType.untyped();
    }
}
