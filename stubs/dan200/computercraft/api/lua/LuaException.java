// Stand-in for CC:Tweaked's LuaException: an error raised to the calling Lua program, shown by its message.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
