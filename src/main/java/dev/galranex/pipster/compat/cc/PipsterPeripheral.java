package dev.galranex.pipster.compat.cc;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.GenericPeripheral;
import dan200.computercraft.api.peripheral.PeripheralType;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.api.UnitScale;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.core.port.PortStatus;
import dev.galranex.pipster.core.port.RedstoneMode;
import dev.galranex.pipster.core.resource.FluidUnits;
import dev.galranex.pipster.menu.PortTarget;
import dev.galranex.pipster.network.PortSync;
import dev.galranex.pipster.transport.TransportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Direction;

/**
 * The {@code pipster} generic peripheral on conduits and Tesseracts: network inspection, per-side
 * port information, mode changes and the <em>enabled</em> bit of {@code computer} redstone mode.
 */
public final class PipsterPeripheral implements GenericPeripheral {

    @Override
    public PeripheralType getType() {
        // An additional type, so a block that already has a peripheral type keeps it and also
        // gains "pipster".
        return PeripheralType.ofAdditional("pipster");
    }

    @Override
    public String id() {
        return "pipster:pipster";
    }

    // ---- conduit queries ----

    /** Kind, tier and network topology of this conduit (rebuilding while its node has no network). */
    @LuaFunction(mainThread = true)
    public final Map<String, Object> getConduit(ConduitBlockEntity be) {
        var m = new LinkedHashMap<String, Object>();
        m.put("kind", be.kind().serializedName());
        m.put("tier", be.tier().level());
        // A null node and a node without a network are both reported as rebuilding, and then the
        // network, nodes and ports keys are left out.
        var n = be.node();
        var net = n == null ? null : n.network();
        m.put("rebuilding", net == null);
        if (net != null) {
            m.put("network", net.id);
            m.put("nodes", net.size());
            m.put("ports", net.ports().size());
        }
        return m;
    }

    /** Every port on this conduit, keyed by side name. */
    @LuaFunction(mainThread = true)
    public final Map<String, Object> getPorts(ConduitBlockEntity be) {
        var m = new LinkedHashMap<String, Object>();
        // Direction.values() runs down, up, north, south, west, east, which matches the 3D data
        // values 0 to 5 used as port indices.
        for (var d : Direction.values()) {
            var p = be.port(d.get3DDataValue());
            if (p != null) {
                m.put(d.getName(), port(p.config(), p.status(), p));
            }
        }
        return m;
    }

    /** The port facing {@code side} ({@code down, up, north, south, west, east}); errors if there is none. */
    @LuaFunction(mainThread = true)
    public final Map<String, Object> getPort(ConduitBlockEntity be, String side) throws LuaException {
        // An unknown side name throws before the port lookup, so it gets the side error rather
        // than the missing-port error.
        var p = be.port(side(side).get3DDataValue());
        if (p == null) {
            throw new LuaException("no port on side " + side);
        }
        return port(p.config(), p.status(), p);
    }

    // ---- conduit control ----

    /** Opens or closes the port (the enabled bit of computer mode, orthogonal to the port mode). */
    @LuaFunction(mainThread = true)
    public final void setPortEnabled(ConduitBlockEntity be, String side, boolean enabled) throws LuaException {
        var t = conduitTarget(be, side);
        // Only the enabled bit changes and the port mode is left as it was; conduitTarget has
        // already required computer mode.
        t.config().setComputerEnabled(enabled);
        changed(t);
    }

    /** Sets a port's mode ({@code insert, extract, both, disabled}); the port must be in computer mode. */
    @LuaFunction(mainThread = true)
    public final void setPortMode(ConduitBlockEntity be, String side, String mode) throws LuaException {
        // The mode is parsed before the side is resolved, so a bad mode is reported even when the
        // side has no port.
        var m = mode(mode);
        var t = conduitTarget(be, side);
        t.config().setMode(m);
        changed(t);
    }

    // ---- tesseract ----

    /**
     * Per resource kind: whether it is bound to a channel, and each non-disabled side's mode and
     * status; plus the quantum flag.
     */
    @LuaFunction(mainThread = true)
    public final Map<String, Object> getTesseract(TesseractBlockEntity be) {
        var m = new LinkedHashMap<String, Object>();
        var member = be.member();
        if (member == null) {
            return m; // not ready yet: empty result
        }
        m.put("quantum", member.isQuantum());
        for (var k : ResourceKind.values()) {
            var km = new LinkedHashMap<String, Object>();
            km.put("bound", member.binding(k) != null);
            var sides = new LinkedHashMap<String, Object>();
            for (var d : Direction.values()) {
                var side = member.side(k, d.get3DDataValue());
                // Disabled sides are left out, so a kind with no active side still appears, with
                // an empty sides table.
                if (side.config().mode() != PortMode.DISABLED) {
                    sides.put(d.getName(), port(side.config(), side.status(), null));
                }
            }
            km.put("sides", sides);
            m.put(k.serializedName(), km);
        }
        return m;
    }

    /** Opens or closes one Tesseract side of the given kind; the side must be in computer mode. */
    @LuaFunction(mainThread = true)
    public final void setSideEnabled(TesseractBlockEntity be, String kind, String side, boolean enabled)
            throws LuaException {
        var member = be.member();
        if (member == null) {
            throw new LuaException("tesseract not ready");
        }
        // Kind and side are checked before computer mode, so bad names give their own errors
        // first.
        var k = kind(kind);
        var s = side(side).get3DDataValue();
        requireComputerMode(member.side(k, s).config());
        var t = PortTarget.tesseract(be, k, s);
        t.config().setComputerEnabled(enabled);
        changed(t);
    }

    // ---- helpers ----

    private static PortTarget conduitTarget(ConduitBlockEntity be, String side) throws LuaException {
        var s = side(side).get3DDataValue();
        var p = be.port(s);
        if (p == null) {
            throw new LuaException("no port on side " + side);
        }
        requireComputerMode(p.config());
        return PortTarget.conduit(be, s);
    }

    /** A port as a Lua table: mode, status, priority, redstone mode and, for conduit ports, the live buffer. */
    private static Map<String, Object> port(PortConfig c, PortStatus status, PortSlot slot) {
        var m = new LinkedHashMap<String, Object>();
        m.put("mode", c.mode().name().toLowerCase(Locale.ROOT));
        m.put("status", status.name().toLowerCase(Locale.ROOT));
        m.put("priority", c.priority());
        m.put("redstone", c.redstone().name().toLowerCase(Locale.ROOT));
        if (c.redstone() == RedstoneMode.COMPUTER) {
            m.put("enabled", c.computerEnabled());
        }
        if (slot != null) {
            var service = TransportService.get();
            // Without a running transport service the quarantine check falls back to tick 0.
            long tick = service == null ? 0 : service.tick();
            m.put("quarantined", slot.isQuarantined(tick));
            var buffer = new ArrayList<>();
            for (var e : slot.buffer().entries()) {
                var b = new LinkedHashMap<String, Object>();
                // Only droplet-scaled amounts are converted, and the conversion floors, so a part
                // of a millibucket is dropped.
                boolean droplets = e.key().domain().unit() == UnitScale.DROPLETS;
                b.put("name", e.key().id());
                // Droplet amounts are reported in millibuckets
                b.put("amount", droplets
                        ? FluidUnits.dropletsToMbFloor(e.amount())
                        : e.amount());
                String s = switch (e.key().domain().kind()) {
                    case ITEM -> "items";
                    case ENERGY -> "E";
                    // Fluid and gas end up here, and only droplet-scaled ones are labelled mB.
                    default -> droplets ? "mB" : "units";
                };
                b.put("unit", s);
                buffer.add(b);
            }
            m.put("buffer", buffer);
        }
        return m;
    }

    /** Control calls only apply to ports in computer redstone mode. */
    private static void requireComputerMode(PortConfig c) throws LuaException {
        // Both control calls go through this check, so a port set to any other redstone mode
        // cannot be changed from Lua.
        if (c.redstone() != RedstoneMode.COMPUTER) {
            throw new LuaException("port is not in redstone mode 'computer'");
        }
    }

    /** Marks the target changed and broadcasts the new state when a server is available. */
    private static void changed(PortTarget t) {
        t.changed();
        // Level is null when the block entity is not placed, and the server is null on a client.
        // The target is still marked changed, but nothing is broadcast.
        if (t.level() != null && t.level().getServer() != null) {
            PortSync.broadcast(t, t.level().getServer());
        }
    }

    private static Direction side(String name) throws LuaException {
        // Matching ignores case, and a null name falls through to the error.
        if (name != null) {
            for (var d : Direction.values()) {
                if (d.getName().equalsIgnoreCase(name)) {
                    return d;
                }
            }
        }
        throw new LuaException("unknown side '" + name + "' (down, up, north, south, west, east)");
    }

    private static PortMode mode(String name) throws LuaException {
        try {
            // A null name throws NullPointerException and an unknown one throws
            // IllegalArgumentException. Both give the same Lua error.
            return PortMode.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (RuntimeException e) {
            throw new LuaException("unknown mode '" + name + "' (insert, extract, both, disabled)");
        }
    }

    private static ResourceKind kind(String name) throws LuaException {
        // A null name never matches, since equalsIgnoreCase(null) is false, so it gets the
        // unknown-kind error.
        for (var k : ResourceKind.values()) {
            if (k.serializedName().equalsIgnoreCase(name)) {
                return k;
            }
        }
        throw new LuaException("unknown kind '" + name + "' (item, fluid, gas, energy)");
    }
}
