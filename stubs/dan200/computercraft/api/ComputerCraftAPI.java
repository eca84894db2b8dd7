// Stand-in for CC:Tweaked's ComputerCraftAPI: registration of generic peripheral sources.
package dan200.computercraft.api;

import dan200.computercraft.api.lua.GenericSource;
import dan200.computercraft.shared.computer.Computer;

public final class ComputerCraftAPI {
    private ComputerCraftAPI() {
    }

    public static void registerGenericSource(GenericSource source) {
        Computer.registerGenericSource(source);
    }
}
