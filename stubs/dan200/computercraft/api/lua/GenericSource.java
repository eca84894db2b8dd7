// Stand-in for CC:Tweaked's GenericSource: an object whose @LuaFunction methods take the target as first parameter.
package dan200.computercraft.api.lua;

public interface GenericSource {
    String id();
}
