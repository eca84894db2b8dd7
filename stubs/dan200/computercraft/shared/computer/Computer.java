// Stand-in for a CC:Tweaked computer in the world: it sees the generic peripherals of the block entities on its six
// sides (top, bottom, front, back, left, right) and calls their @LuaFunction methods by name with Lua values.
package dan200.computercraft.shared.computer;

import dan200.computercraft.api.lua.GenericSource;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.GenericPeripheral;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class Computer {
    private static final List<GenericSource> SOURCES = new CopyOnWriteArrayList<>();

    private final ServerLevel level;
    private final BlockPos pos;
    private final Direction facing;

    /** A computer at pos whose front faces {@code facing} (a horizontal direction). */
    public Computer(ServerLevel level, BlockPos pos, Direction facing) {
        this.level = level;
        this.pos = pos;
        this.facing = facing;
    }

    public static void registerGenericSource(GenericSource source) {
        for (GenericSource s : SOURCES) {
            if (s.id().equals(source.id())) throw new IllegalStateException("Duplicate generic source " + source.id());
        }
        SOURCES.add(source);
    }

    /** A peripheral on one side: its types and its methods by name. */
    private record Peripheral(List<String> types, Map<String, Bound> methods) {
    }

    private record Bound(GenericSource source, Method method, Object target) {
    }

    /** peripheral.getNames(): the sides that have a peripheral. */
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (String side : List.of("bottom", "top", "back", "front", "right", "left")) {
            if (peripheral(side) != null) names.add(side);
        }
        return names;
    }

    /** peripheral.getType(side): the peripheral's types, none when nothing is attached. */
    public List<String> getType(String side) {
        Peripheral p = peripheral(side);
        return p == null ? List.of() : p.types();
    }

    /** peripheral.getMethods(side). */
    public List<String> getMethods(String side) {
        Peripheral p = peripheral(side);
        return p == null ? List.of() : new ArrayList<>(p.methods().keySet());
    }

    /** peripheral.call(side, method, ...): the Lua results, or the Lua error as a LuaException. */
    public Object[] call(String side, String method, Object... args) throws LuaException {
        Peripheral p = peripheral(side);
        if (p == null) throw new LuaException("No peripheral attached");
        Bound b = p.methods().get(method);
        if (b == null) throw new LuaException("No such method " + method);
        Class<?>[] types = b.method().getParameterTypes();
        Object[] javaArgs = new Object[types.length];
        javaArgs[0] = b.target();
        for (int i = 1; i < types.length; i++) {
            javaArgs[i] = argument(types[i], i, i - 1 < args.length ? args[i - 1] : null, i - 1 < args.length);
        }
        Object result;
        MinecraftServer server = level.getServer();
        // A mainThread function called off the server thread runs on the server here while this
        // thread blocks on the future. CC:Tweaked instead queues it as a main-thread task, and the
        // Lua program yields until its result event arrives.
        if (b.method().getAnnotation(LuaFunction.class).mainThread() && server != null && !server.isSameThread()) {
            CompletableFuture<Object> done = new CompletableFuture<>();
            server.execute(() -> {
                try {
                    done.complete(invoke(b, javaArgs));
                } catch (LuaException | RuntimeException e) {
                    done.completeExceptionally(e);
                }
            });
            try {
                result = done.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new LuaException("Terminated");
            } catch (ExecutionException e) {
                if (e.getCause() instanceof LuaException le) throw le;
                throw new LuaException("Java Exception Thrown: " + e.getCause());
            }
        } else {
            result = invoke(b, javaArgs);
        }
        if (result == null) return new Object[0];
        if (result instanceof Object[] many) {
            Object[] out = new Object[many.length];
            for (int i = 0; i < many.length; i++) out[i] = toLua(many[i]);
            return out;
        }
        return new Object[] { toLua(result) };
    }

    private static Object invoke(Bound b, Object[] javaArgs) throws LuaException {
        try {
            return b.method().invoke(b.source(), javaArgs);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof LuaException le) throw le;
            throw new LuaException("Java Exception Thrown: " + e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Direction direction(String side) {
        return switch (side == null ? "" : side) {
            case "top" -> Direction.UP;
            case "bottom" -> Direction.DOWN;
            case "front" -> facing;
            case "back" -> facing.getOpposite();
            // left and right as seen by someone facing the computer's front
            case "left" -> facing.getClockWise();
            case "right" -> facing.getCounterClockWise();
            default -> null;
        };
    }

    /**
     * The peripheral is rebuilt from the neighbouring block entity on every query, with no attach
     * or detach events. CC:Tweaked keeps attached peripherals and queues peripheral and
     * peripheral_detach events when they change.
     */
    private Peripheral peripheral(String side) {
        Direction dir = direction(side);
        if (dir == null) return null;
        BlockEntity be = level.getBlockEntity(pos.relative(dir));
        if (be == null) return null;
        Map<String, Bound> methods = new LinkedHashMap<>();
        Set<String> types = new LinkedHashSet<>();
        types.add(BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString());
        for (GenericSource source : SOURCES) {
            boolean used = false;
            for (Method m : source.getClass().getMethods()) {
                if (m.getAnnotation(LuaFunction.class) == null || Modifier.isStatic(m.getModifiers())
                        || m.getParameterCount() == 0 || !m.getParameterTypes()[0].isInstance(be)) continue;
                methods.putIfAbsent(m.getName(), new Bound(source, m, be));
                used = true;
            }
            if (used && source instanceof GenericPeripheral gp) {
                if (gp.getType().primaryType() != null) types.add(gp.getType().primaryType());
                types.addAll(gp.getType().additionalTypes());
            }
        }
        return methods.isEmpty() ? null : new Peripheral(List.copyOf(types), methods);
    }

    /** A Lua value as the Java parameter wants it, or CC's "bad argument" error. */
    private static Object argument(Class<?> type, int index, Object value, boolean present) throws LuaException {
        String expected;
        if (type == String.class) {
            if (value instanceof String) return value;
            expected = "string";
        } else if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) return value;
            expected = "boolean";
        } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == double.class || type == Double.class) {
            if (value instanceof Number n && (Double.isFinite(n.doubleValue()) || type == double.class
                    || type == Double.class)) {
                if (type == int.class || type == Integer.class) return (int) n.doubleValue();
                if (type == long.class || type == Long.class) return (long) n.doubleValue();
                return n.doubleValue();
            }
            expected = "number";
        } else if (Map.class.isAssignableFrom(type)) {
            if (value instanceof Map) return value;
            expected = "table";
        } else {
            if (value != null || type == Object.class) return value;
            expected = type.getSimpleName();
        }
        throw new LuaException("bad argument #" + index + " (" + expected + " expected, got "
                + (present ? luaType(value) : "no value") + ")");
    }

    private static String luaType(Object value) {
        if (value == null) return "nil";
        if (value instanceof String) return "string";
        if (value instanceof Number) return "number";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Map) return "table";
        return "userdata";
    }

    /** A Java result as Lua sees it: numbers are doubles, maps and lists are tables (lists keyed 1..n). */
    private static Object toLua(Object value) {
        if (value instanceof Number n) return n.doubleValue();
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> table = new LinkedHashMap<>();
            map.forEach((k, v) -> table.put(toLua(k), toLua(v)));
            return table;
        }
        if (value instanceof Collection<?> list) {
            Map<Object, Object> table = new LinkedHashMap<>();
            int i = 1;
            for (Object v : list) table.put((double) i++, toLua(v));
            return table;
        }
        return value;
    }
}
