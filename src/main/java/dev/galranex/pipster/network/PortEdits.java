/*
 * Applies port edit packets on the server. handle drops or rejects the packet unless the sender
 * still has the matching menu open, the target is valid, the player may build there and, for
 * tesseracts, has channel rights; it then checks the config revision and delegates to apply. apply
 * switches on the op code, clamps or validates the value, and mutates the shared PortConfig,
 * returning whether the port changed. Rule edits go through setRule so each one calls markChanged.
 * After an edit attempt every viewer gets a fresh snapshot from PortSync, and the requester also
 * gets a direct reply with its requestId when nothing changed.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.PortConfigNbt;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.port.Distribution;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.RedstoneMode;
import dev.galranex.pipster.integration.PipsterCompat;
import dev.galranex.pipster.item.ConduitWrenchItem;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.menu.PortTarget;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterComponents;
import dev.galranex.pipster.resource.FluidKey;
import dev.galranex.pipster.resource.McIntrospector;

import java.util.regex.Pattern;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Applies client edits on the server with authoritative checks: open menu +
 * mayInteract, permission + revision before edits (stale revision -> resync),
 * value clamps at the command boundary.
 */
public final class PortEdits {
    private PortEdits() {
    }

    public static void handle(ServerPlayer player, PortEditPayload p) {
        // Drops packets whose container id does not match the player's open PortMenu, or whose
        // menu has no target; no reply is sent.
        if (!(player.containerMenu instanceof PortMenu menu)
                || menu.containerId != p.containerId() || menu.target() == null) {
            return;
        }
        PortTarget t = menu.target();
        // A target that is no longer valid for this player closes the menu instead of applying
        // anything.
        if (!t.isValid(player)) {
            player.closeContainer();
            return;
        }
        // re-check permission on every packet
        if (!player.level().mayInteract(player, t.pos()) || !player.mayBuild()) {
            player.sendOverlayMessage(Component.translatable("message.pipster.no_permission"));
            return;
        }
        // The channel check runs only when a TesseractBlockEntity is actually at the position;
        // otherwise it is skipped.
        if (t.isTesseract() && t.level().getBlockEntity(t.pos()) instanceof TesseractBlockEntity be) {
            if (!TesseractEdits.canConfigure(player, be, t.kind())) {
                player.sendOverlayMessage(Component.translatable("message.pipster.channel.denied"));
                return;
            }
        }
        // Refresh is answered before the revision check, so a client holding any revision can
        // resync.
        if (p.op() == PortEditPayload.OP_REFRESH) {
            PortSync.send(player, menu, p.requestId(), false);
            return;
        }
        PortConfig c = t.config();
        // Profile selection and copy touch only the wrench, not the port, so they skip the
        // revision check; paste and every config edit require the client's revision to match.
        if (p.op() != PortEditPayload.OP_PROFILE && p.op() != PortEditPayload.OP_COPY
                && p.expectedRevision() != c.revision()) {
            PortSync.send(player, menu, p.requestId(), true); // stale -> authoritative resync
            return;
        }
        // t.changed() is called only when apply reports a real mutation of the config.
        boolean changed = apply(player, menu, t, c, p);
        if (changed) {
            t.changed();
        }
        // The broadcast reaches every viewer including the sender, always with requestId 0. When
        // the config changed, this is the only reply the sender gets; when it did not, the direct
        // send below also echoes the sender's requestId.
        PortSync.broadcast(t, player.level().getServer());
        if (!changed) {
            // nothing changed: acknowledge the request directly
            PortSync.send(player, menu, p.requestId(), false);
        }
    }

    /** @return true when config changed */
    private static boolean apply(ServerPlayer player, PortMenu menu, PortTarget t, PortConfig c,
                                 PortEditPayload p) {
        int index = p.index();
        // Shared by the rule ops; an index outside 0..MAX_RULES-1 makes each of them return false.
        boolean validIndex = index >= 0 && index < CardTier.MAX_RULES;
        switch (p.op()) {
            case PortEditPayload.OP_MODE -> {
                // The enum ordinal arrives as value; anything outside 0..length-1, for example -1
                // or 99, returns false without touching the config.
                var v = PortMode.values();
                if (p.value() < 0 || p.value() >= v.length) {
                    return false;
                }
                c.setMode(v[(int) p.value()]);
            }
            case PortEditPayload.OP_REDSTONE -> {
                var v = RedstoneMode.values();
                if (p.value() < 0 || p.value() >= v.length) {
                    return false;
                }
                // reject COMPUTER when computer control is unavailable
                if (v[(int) p.value()] == RedstoneMode.COMPUTER && !PipsterCompat.computerControl()) {
                    return false;
                }
                c.setRedstone(v[(int) p.value()]);
            }
            // Priority is clamped rather than rejected: a value below MIN_PRIORITY becomes
            // MIN_PRIORITY and one above MAX_PRIORITY becomes MAX_PRIORITY, and the cast to int
            // happens only after clamping.
            case PortEditPayload.OP_PRIORITY ->
                    c.setPriority((int) Math.max(PortConfig.MIN_PRIORITY,
                            Math.min(PortConfig.MAX_PRIORITY, p.value())));
            case PortEditPayload.OP_DISTRIBUTION -> {
                var v = Distribution.values();
                if (p.value() < 0 || p.value() >= v.length) {
                    return false;
                }
                c.setDistribution(v[(int) p.value()]);
            }
            // Any nonzero value, including negatives, enables allow-list mode; zero disables it.
            case PortEditPayload.OP_ALLOWLIST -> c.filter().setAllowList(p.value() != 0);
            // Rate limit and reserve are clamped into the range from 0 to this constant, so a
            // value of -5 stores 0.
            case PortEditPayload.OP_RATE ->
                    c.setRateLimit(Math.max(0, Math.min(2305843009213693951L, p.value())));
            case PortEditPayload.OP_RESERVE ->
                    c.setReserve(Math.max(0, Math.min(2305843009213693951L, p.value())));
            case PortEditPayload.OP_GHOST -> {
                // Energy ports have no ghost-resource rules, so they reject this op.
                if (!validIndex || t.kind() == ResourceKind.ENERGY) {
                    return false;
                }
                ItemStack carried = menu.getCarried();
                if (carried.isEmpty()) {
                    // empty cursor clears the rule
                    return setRule(c, index, null);
                }
                FilterRule old = c.filter().rule(index);
                // Keeps the slot's existing quantity settings when the ghost resource is replaced;
                // a fresh slot starts with quantity 0 and mode NONE.
                FilterRule.QuantityMode qm = old == null ? FilterRule.QuantityMode.NONE : old.quantityMode();
                long q = old == null ? 0 : old.quantity();
                // value == 1: include the carried components
                String id;
                String comps = null;
                RegistryAccess.Frozen regs = player.level().getServer().registryAccess();
                // Item ports key the rule by the item's registry id; other non-energy kinds key it
                // by the fluid found in the carried container.
                if (t.kind() == ResourceKind.ITEM) {
                    id = BuiltInRegistries.ITEM
                            .getKey(carried.getItem()).toString();
                    if (p.value() == 1 && !carried.getComponentsPatch().isEmpty()) {
                        comps = McIntrospector.canonical(carried.getComponentsPatch(), regs);
                    }
                } else {
                    FluidKey fk = PipsterPlatform.get().fluidInItem(carried);
                    if (fk == null) {
                        return false; // not a fluid container — rule needs a fluid id
                    }
                    id = fk.id();
                    if (p.value() == 1 && !fk.patch().isEmpty()) {
                        comps = McIntrospector.canonical(fk.patch(), regs);
                    }
                }
                // Canonical component strings over 4096 characters are dropped, which leaves an
                // id-only rule instead of rejecting the edit.
                if (comps != null && comps.length() > 4096) {
                    comps = null; // beyond the budget: fall back to plain match
                }
                return setRule(c, index, new FilterRule(id, null, null, comps, q, qm));
            }
            case PortEditPayload.OP_CLEAR -> {
                if (!validIndex) {
                    return false;
                }
                return setRule(c, index, null);
            }
            case PortEditPayload.OP_TAG -> {
                // A leading # is stripped, so "#ns:path" and "ns:path" store the same tag; the
                // result must then parse as an identifier and fit FilterRule.MAX_STRING.
                String tag = p.text().startsWith("#") ? p.text().substring(1) : p.text();
                if (!validIndex || Identifier.tryParse(tag) == null
                        || tag.length() > FilterRule.MAX_STRING) {
                    return false;
                }
                FilterRule old = c.filter().rule(index);
                // The old quantity is carried forward; with no old rule the mode is passed as null
                // here, whereas the ghost case uses NONE.
                return setRule(c, index, new FilterRule(null, tag, null, null,
                        old == null ? 0 : old.quantity(),
                        old == null ? null : old.quantityMode()));
            }
            case PortEditPayload.OP_NAMESPACE -> {
                // The text must match NAMESPACE in full: 1 to 64 characters of lowercase letters,
                // digits, underscore, dot or dash.
                if (!validIndex || !NAMESPACE.matcher(p.text()).matches()) {
                    return false;
                }
                FilterRule old = c.filter().rule(index);
                return setRule(c, index, new FilterRule(null, null, p.text(), null,
                        old == null ? 0 : old.quantity(),
                        old == null ? null : old.quantityMode()));
            }
            case PortEditPayload.OP_QUANTITY -> {
                // Quantity edits only modify an existing rule; an empty or out-of-range slot
                // returns false.
                FilterRule old = validIndex ? c.filter().rule(index) : null;
                if (old == null) {
                    return false;
                }
                FilterRule.QuantityMode qm;
                try {
                    // The text must be the exact enum constant name because valueOf is
                    // case-sensitive; an unknown name returns false.
                    qm = FilterRule.QuantityMode.valueOf(p.text());
                } catch (IllegalArgumentException e) {
                    return false;
                }
                // Quantity is clamped to 0..1000000000000, so a value of -3 stores 0 and larger
                // values store the upper bound.
                long q = Math.max(0, Math.min(1000000000000L, p.value()));
                return setRule(c, index,
                        new FilterRule(old.id(), old.tag(), old.namespace(), old.components(), q, qm));
            }
            case PortEditPayload.OP_COPY -> {
                ItemStack w = PortSync.wrench(player);
                if (w.isEmpty()) {
                    return false;
                }
                PipsterComponents.WrenchState st = w.getOrDefault(
                        PipsterComponents.WRENCH_STATE.get(), PipsterComponents.WrenchState.EMPTY);
                // The profiles tag is copied and a new WrenchState is set, so the stored component
                // value is replaced rather than mutated in place.
                CompoundTag profiles = st.profiles().copy();
                CompoundTag prof = new CompoundTag();
                prof.putString("kind", t.kind().serializedName());
                prof.put("cfg", PortConfigNbt.write(c));
                // Overwrites the active slot's entry, keyed "p" plus the active index; for example
                // slot 2 is stored as "p2" and shown to the player as 3.
                profiles.put("p" + st.active(), prof);
                w.set(PipsterComponents.WRENCH_STATE.get(),
                        new PipsterComponents.WrenchState(st.active(), profiles));
                player.sendOverlayMessage(Component.translatable(
                        "message.pipster.profile_copied", st.active() + 1));
                // Copy writes only to the wrench, so it returns false and the handler replies
                // directly instead of marking the port changed.
                return false;
            }
            case PortEditPayload.OP_PASTE -> {
                ItemStack w = PortSync.wrench(player);
                if (w.isEmpty()) {
                    return false;
                }
                PipsterComponents.WrenchState st = w.getOrDefault(
                        PipsterComponents.WRENCH_STATE.get(), PipsterComponents.WrenchState.EMPTY);
                // A missing slot yields an empty compound, which is treated as no saved profile.
                CompoundTag prof = st.profiles().getCompoundOrEmpty("p" + st.active());
                if (prof.isEmpty()) {
                    player.sendOverlayMessage(Component.translatable(
                            "message.pipster.profile_empty", st.active() + 1));
                    return false;
                }
                if (!t.kind().serializedName().equals(prof.getStringOr("kind", ""))) {
                    // never apply a profile saved for another resource kind
                    player.sendOverlayMessage(Component.translatable("message.pipster.profile_incompatible"));
                    return false;
                }
                // The profile is read into a scratch config first, and copySettingsFrom then moves
                // its settings over, rather than reading NBT straight into the live config.
                PortConfig tmp = new PortConfig();
                PortConfigNbt.read(tmp, prof.getCompoundOrEmpty("cfg"));
                c.copySettingsFrom(tmp);
                player.sendOverlayMessage(Component.translatable(
                        "message.pipster.profile_pasted", st.active() + 1));
                return true;
            }
            case PortEditPayload.OP_PROFILE -> {
                ItemStack w = PortSync.wrench(player);
                // The value selects the active profile slot and must lie in 0..PROFILES-1.
                if (w.isEmpty() || p.value() < 0 || p.value() >= ConduitWrenchItem.PROFILES) {
                    return false;
                }
                PipsterComponents.WrenchState st = w.getOrDefault(
                        PipsterComponents.WRENCH_STATE.get(), PipsterComponents.WrenchState.EMPTY);
                w.set(PipsterComponents.WRENCH_STATE.get(),
                        new PipsterComponents.WrenchState((int) p.value(), st.profiles()));
                return false; // wrench component != port revision
            }
            default -> {
                return false;
            }
        }
        // Reached only by the cases that do not return early, each of which has called a
        // PortConfig setter.
        return true;
    }

    /** Bare namespaces: lowercase, [a-z0-9_.-]. */
    private static final Pattern NAMESPACE =
            Pattern.compile("[a-z0-9_.-]{1,64}");

    /**
     * Every rule edit goes through here, and a null rule clears the slot. It always returns true,
     * so clearing an already-empty slot still counts as a change.
     */
    private static boolean setRule(PortConfig c, int index, FilterRule rule) {
        c.filter().setRule(index, rule);
        c.markChanged(); // same revision hook as every other edit — no raw writes
        return true;
    }
}
