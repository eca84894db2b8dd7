/*
 * Builds the authoritative snapshot of a port menu's state and sends it to clients. build gathers
 * into one CompoundTag the config, its revision, the status, the buffer contents, the indices of
 * rules naming unknown ids or tags, and the active wrench profile. send wraps that tag in a
 * StatePayload for one player's open menu. broadcast calls send for every player viewing the same
 * port. The requestId passed to send is echoed back so the client can match a reply to its edit.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.PortConfigNbt;
import dev.galranex.pipster.core.buffer.ResourceBuffer;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.resource.FluidUnits;
import dev.galranex.pipster.integration.PipsterCompat;
import dev.galranex.pipster.item.ConduitWrenchItem;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.menu.PortTarget;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterComponents;
import dev.galranex.pipster.resource.McIntrospector;
import dev.galranex.pipster.transport.TransportService;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side port-menu sync: the one authoritative state builder plus the
 * resync fan-out.
 */
public final class PortSync {
    private PortSync() {
    }

    /** Sends an authoritative snapshot to one player's open menu. */
    public static void send(ServerPlayer player, PortMenu menu, int requestId, boolean stale) {
        PortTarget t = menu.target();
        // A menu without a target gets no snapshot.
        if (t == null) {
            return;
        }
        PipsterPlatform.get().sendToPlayer(player,
                new StatePayload(menu.containerId, requestId, build(player, t, stale)));
    }

    static CompoundTag build(ServerPlayer player, PortTarget t, boolean stale) {
        PortConfig c = t.config();
        CompoundTag s = new CompoundTag();
        s.putString("type", "port");
        s.putInt("rev", c.revision());
        s.put("cfg", PortConfigNbt.write(c));
        s.putString("card", c.installedFilterCard().name());
        s.putBoolean("rule", c.ruleCardInstalled());
        s.putString("status", t.status().name());
        s.putString("kind", t.kind().serializedName());
        s.putBoolean("tesseract", t.isTesseract());
        // energy ports are push-only when the platform disallows active energy extraction
        s.putBoolean("pushOnly", t.kind() == ResourceKind.ENERGY
                && !PipsterPlatform.get().allowsActiveExtraction(ResourceDomain.ENERGY));
        s.putBoolean("stale", stale);
        s.putBoolean("cc", PipsterCompat.computerControl());
        // For a non-tesseract target the cast requires a ConduitBlockEntity at the position, whose
        // tier level is sent; tesseracts report 0.
        s.putInt("tier", t.isTesseract()
                ? 0 : ((ConduitBlockEntity) t.level().getBlockEntity(t.pos())).tier().level());

        ListTag buf = new ListTag();
        // Each buffer entry is sent as an id, a display amount and a unit; locked marks keys that
        // are not resolved.
        for (ResourceBuffer.Entry e : t.buffer().entries()) {
            CompoundTag b = new CompoundTag();
            b.putString("id", e.key().id());
            b.putLong("amount", displayAmount(e));
            b.putString("unit", unit(e));
            b.putBoolean("locked", !e.key().isResolved());
            buf.add(b);
        }
        s.put("buffer", buf);

        // per-rule live validity: indices of rules whose id or tag is unknown
        ListTag invalid = new ListTag();
        // Without a running TransportService there is no introspector, and the invalid list is
        // sent empty.
        McIntrospector in = TransportService.get() != null
                ? TransportService.get().introspector() : null;
        List<FilterRule> rules = c.filter().rules();
        if (in != null) {
            // Gas ports are checked in the fluid domain; for ids, the gas domain is also tried
            // below.
            var d = switch (t.kind()) {
                case ITEM -> ResourceDomain.ITEM;
                case FLUID, GAS -> ResourceDomain.FLUID;
                case ENERGY -> ResourceDomain.ENERGY;
            };
            for (int i = 0; i < rules.size(); i++) {
                FilterRule r = rules.get(i);
                if (r == null) {
                    continue;
                }
                // A rule is valid when its id and tag are each either absent or known, so a rule
                // with neither, such as a namespace-only rule, always passes.
                boolean ok = (r.id() == null
                        || in.isKnownId(d, r.id())
                        || (t.kind() == ResourceKind.GAS && in.isKnownId(ResourceDomain.GAS, r.id())))
                        && (r.tag() == null || in.isKnownTag(d, r.tag()));
                if (!ok) {
                    // Indices are positions in rules(), so null slots keep their place in the
                    // numbering.
                    invalid.add(IntTag.valueOf(i));
                }
            }
        }
        s.put("invalid", invalid);
        // active wrench profile, -1 without a wrench in hand
        ItemStack wrench = wrench(player);
        s.putInt("profile", wrench.isEmpty() ? -1
                : wrench.getOrDefault(PipsterComponents.WRENCH_STATE.get(),
                        PipsterComponents.WrenchState.EMPTY).active());
        return s;
    }

    static ItemStack wrench(ServerPlayer p) {
        // The main hand wins when both hands hold a wrench.
        if (p.getMainHandItem().getItem() instanceof ConduitWrenchItem) {
            return p.getMainHandItem();
        }
        if (p.getOffhandItem().getItem() instanceof ConduitWrenchItem) {
            return p.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    private static long displayAmount(ResourceBuffer.Entry e) {
        return switch (e.key().domain().unit()) {
            // Droplet amounts are floored to whole mB, so any remainder below one mB is dropped
            // from the display.
            case DROPLETS -> FluidUnits.dropletsToMbFloor(e.amount()); // floor
            default -> e.amount();
        };
    }

    private static String unit(ResourceBuffer.Entry e) {
        return switch (e.key().domain().unit()) {
            case DROPLETS -> "mB";
            case ITEMS -> "";
            case ENERGY -> "E";
            case DECLARED -> "u";
        };
    }

    /** Resync fan-out to every player whose open menu shows this port. */
    public static void broadcast(PortTarget target, MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // A viewer matches only if position, side, kind and tesseract flag all agree, so
            // viewers of another side of the same block are skipped.
            if (p.containerMenu instanceof PortMenu m && m.target() != null
                    && m.target().pos().equals(target.pos())
                    && m.target().side() == target.side()
                    && m.target().kind() == target.kind()
                    && m.target().isTesseract() == target.isTesseract()) {
                // Broadcast snapshots carry requestId 0 and are never marked stale.
                send(p, m, 0, false);
            }
        }
    }
}
