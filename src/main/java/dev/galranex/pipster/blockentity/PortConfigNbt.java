/*
 * Encodes a PortConfig as a CompoundTag and restores one in place. write stamps the schema
 * version, stores enums by name and leaves out flags and limits that sit at their defaults. read
 * calls every setter, falling back to defaults for absent or unrecognised values. Each filter rule
 * carries its list index in "i", and read rebuilds a null-padded list so each rule returns to that
 * index. The helpers rule, str and enumOr turn malformed entries into null or a default.
 */
package dev.galranex.pipster.blockentity;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.port.Distribution;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.RedstoneMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Compact NBT codec for a {@link PortConfig}; optional fields are omitted when unset. Filter rules
 * stay positional so a rule keeps its GUI slot.
 */
public final class PortConfigNbt {

    public static final int SCHEMA = 1;

    private PortConfigNbt() {}

    public static CompoundTag write(PortConfig c) {
        CompoundTag t = new CompoundTag();
        t.putInt("v", SCHEMA);
        t.putString("mode", c.mode().name());
        t.putString("rs", c.redstone().name());
        if (c.computerEnabled()) t.putBoolean("pc", true);
        t.putInt("prio", c.priority());
        t.putString("dist", c.distribution().name());
        // Zero or negative limits are left out, and read restores a missing limit as 0.
        if (c.rateLimit() > 0) t.putLong("rate", c.rateLimit());
        if (c.reserve() > 0) t.putLong("reserve", c.reserve());
        t.putBoolean("allow", c.filter().allowList());
        ListTag rules = new ListTag();
        List<FilterRule> rs = c.filter().rules();
        for (int i = 0; i < rs.size(); i++) {
            FilterRule rule = rs.get(i);
            // Null slots are skipped, but i still advances, so later rules keep their original
            // indices.
            if (rule == null) continue;
            CompoundTag e = new CompoundTag();
            e.putInt("i", i);
            if (rule.id() != null) e.putString("id", rule.id());
            if (rule.tag() != null) e.putString("tag", rule.tag());
            if (rule.namespace() != null) e.putString("ns", rule.namespace());
            if (rule.components() != null) e.putString("c", rule.components());
            // The quantity is written only alongside a non-NONE mode; without "q", read yields 0.
            if (rule.quantityMode() != FilterRule.QuantityMode.NONE) {
                e.putString("qm", rule.quantityMode().name());
                e.putLong("q", rule.quantity());
            }
            rules.add(e);
        }
        t.put("rules", rules);
        return t;
    }

    public static void read(PortConfig c, CompoundTag t) {
        c.setMode(enumOr(PortMode.class, t.getStringOr("mode", ""), PortMode.INSERT));
        c.setRedstone(enumOr(RedstoneMode.class, t.getStringOr("rs", ""), RedstoneMode.IGNORE));
        c.setComputerEnabled(t.getBooleanOr("pc", false));
        c.setPriority(t.getIntOr("prio", 0));
        c.setDistribution(enumOr(Distribution.class, t.getStringOr("dist", ""), Distribution.ROUND_ROBIN));
        c.setRateLimit(t.getLongOr("rate", 0L));
        c.setReserve(t.getLongOr("reserve", 0L));
        // An absent "allow" means allow-list (true), while a stored false stays false.
        c.filter().setAllowList(!t.contains("allow") || t.getBooleanOr("allow", false));
        List<FilterRule> rules = new ArrayList<>();
        ListTag list = t.getListOrEmpty("rules");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompoundOrEmpty(i);
            int idx = e.getIntOr("i", 0);
            // An entry without "i" lands at 0; indices outside 0 to MAX_RULES minus one are
            // dropped.
            if (idx < 0 || idx >= CardTier.MAX_RULES) continue;
            FilterRule rule = rule(e);
            if (rule != null) {
                while (rules.size() <= idx) rules.add(null);
                rules.set(idx, rule);
            }
        }
        c.filter().setRules(rules);
    }

    /**
     * Negative quantities are clamped to 0. "c" bypasses str, so an empty or over-long components
     * string is kept as stored.
     */
    private static FilterRule rule(CompoundTag e) {
        try {
            return new FilterRule(
                    str(e, "id"), str(e, "tag"), str(e, "ns"),
                    e.contains("c") ? e.getStringOr("c", "") : null,
                    Math.max(0L, e.getLongOr("q", 0L)),
                    enumOr(FilterRule.QuantityMode.class, e.getStringOr("qm", ""), FilterRule.QuantityMode.NONE));
        } catch (IllegalArgumentException bad) {
            return null;   // hand-edited/corrupt rule -> drop it rather than kill the tile load
        }
    }

    private static String str(CompoundTag c, String k) {
        if (!c.contains(k)) return null;
        String v = c.getStringOr(k, "");
        // Empty strings and strings longer than FilterRule.MAX_STRING both read as absent.
        return (v.isEmpty() || v.length() > FilterRule.MAX_STRING) ? null : v;
    }

    static <E extends Enum<E>> E enumOr(Class<E> type, String s, E def) {
        try {
            // Null or empty input returns def directly; an unknown name makes valueOf throw, which
            // also yields def.
            return s == null || s.isEmpty() ? def : Enum.valueOf(type, s);
        } catch (IllegalArgumentException bad) {
            return def;
        }
    }
}
