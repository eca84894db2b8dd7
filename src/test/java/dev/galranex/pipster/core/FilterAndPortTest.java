/*
 * Checks FilterSettings matching against a fake ResourceIntrospector, then the gating rules of
 * PortConfig. The PortConfig checks cover redstone modes, computer control, limits that need a
 * rule card, priority clamping and copying settings. Every filter call passes a card tier, because
 * which rules and slots count depends on the card installed.
 */
package dev.galranex.pipster.core;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.FilterRule;
import dev.galranex.pipster.core.filter.FilterSettings;
import dev.galranex.pipster.core.filter.ResourceIntrospector;
import dev.galranex.pipster.core.port.PortConfig;
import dev.galranex.pipster.core.port.RedstoneMode;
import dev.galranex.pipster.core.resource.ResourceKey;
import dev.galranex.pipster.core.resource.SimpleKey;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Filter matching and port gating. */
class FilterAndPortTest {
    private static final ResourceKey STONE = SimpleKey.of(ResourceDomain.ITEM, "minecraft:stone");
    private static final ResourceKey LOG = SimpleKey.of(ResourceDomain.ITEM, "minecraft:oak_log");
    private static final ResourceKey GHOST = SimpleKey.of(ResourceDomain.ITEM, "mod:ghost");

    /** Every id but mod:ghost is loaded; logs carry the logs tag. */
    private static final ResourceIntrospector REG = new ResourceIntrospector() {
        // The only tag is minecraft:logs, held by ids ending in _log, so oak_log has it and stone
        // does not.
        @Override public boolean hasTag(ResourceKey k, String t) {
            return t.equals("minecraft:logs") && k.id().endsWith("_log");
        }
        // Every key gets the same empty components key, so components never tell keys apart here.
        @Override public String componentsKey(ResourceKey k) { return ""; }
        @Override public boolean isKnownId(ResourceDomain d, String id) { return !id.equals("mod:ghost"); }
        // Every tag name counts as known.
        @Override public boolean isKnownTag(ResourceDomain d, String t) { return true; }
    };

    /**
     * Builds a filter in allow or deny mode with the given rules, in order.
     */
    private static FilterSettings filter(boolean allow, FilterRule... rules) {
        FilterSettings f = new FilterSettings();
        f.setAllowList(allow);
        f.setRules(List.of(rules));
        return f;
    }

    @Test
    void emptyAllowListBlocksUnlessNoCard() {
        FilterSettings f = new FilterSettings();
        // A fresh filter passes stone when no card is installed but blocks it with a basic card.
        assertTrue(f.test(CardTier.NONE, STONE, REG));
        assertFalse(f.test(CardTier.BASIC, STONE, REG));
    }

    @Test
    void allowListPassesOnlyMatches() {
        FilterSettings f = filter(true, FilterRule.ofId("minecraft:stone"));
        assertTrue(f.test(CardTier.BASIC, STONE, REG));
        assertFalse(f.test(CardTier.BASIC, LOG, REG));
    }

    @Test
    void denyListBlocksOnlyMatches() {
        FilterSettings f = filter(false, FilterRule.ofId("minecraft:stone"));
        assertFalse(f.test(CardTier.BASIC, STONE, REG));
        assertTrue(f.test(CardTier.BASIC, LOG, REG));
    }

    @Test
    void tagRuleNeedsAdvancedCard() {
        FilterSettings f = filter(true, FilterRule.ofTag("minecraft:logs"));
        // The tag rule needs the advanced card: with basic, the log fails; with advanced, the log
        // passes and stone, lacking the tag, still fails.
        assertFalse(f.test(CardTier.BASIC, LOG, REG));
        assertTrue(f.test(CardTier.ADVANCED, LOG, REG));
        assertFalse(f.test(CardTier.ADVANCED, STONE, REG));
    }

    @Test
    void rulesPastCardCapacityAreInactive() {
        FilterSettings f = new FilterSettings();
        // Slot 9 is beyond what a basic card enables but within an advanced card, so firstMatch
        // gives -1 with basic and the slot index 9 with advanced.
        f.setRule(9, FilterRule.ofId("minecraft:stone"));
        assertEquals(-1, f.firstMatch(CardTier.BASIC, STONE, REG));
        assertEquals(9, f.firstMatch(CardTier.ADVANCED, STONE, REG));
    }

    @Test
    void unknownIdNeverMatches() {
        FilterSettings f = filter(false, FilterRule.ofId("mod:ghost"));
        // The deny rule names an unknown id, so it matches nothing and even the ghost item passes.
        assertTrue(f.test(CardTier.BASIC, GHOST, REG));
    }

    @Test
    void quantityRuleNeedsPrecisionCard() {
        // A quantity of 32 in SOURCE_RESERVE mode makes this a quantity rule, which needs the
        // precision card rather than the advanced one.
        FilterRule reserve = new FilterRule("minecraft:stone", null, null, null, 32,
                FilterRule.QuantityMode.SOURCE_RESERVE);
        assertFalse(reserve.supportedBy(CardTier.ADVANCED));
        assertTrue(reserve.supportedBy(CardTier.PRECISION));
    }

    @Test
    void redstoneModesGateOnPower() {
        PortConfig c = new PortConfig();
        // A new config ignores redstone: it is active whether or not it is powered.
        assertTrue(c.active(false) && c.active(true));
        c.setRedstone(RedstoneMode.REQUIRE_SIGNAL);
        assertTrue(c.active(true));
        assertFalse(c.active(false));
        c.setRedstone(RedstoneMode.FORBID_SIGNAL);
        assertTrue(c.active(false));
        assertFalse(c.active(true));
    }

    @Test
    void computerModeFollowsComputerSignalNotPower() {
        PortConfig c = new PortConfig();
        c.setRedstone(RedstoneMode.COMPUTER);
        // In COMPUTER mode power alone does not activate the port; the computer flag does, even
        // without power.
        assertFalse(c.active(true));
        c.setComputerEnabled(true);
        assertTrue(c.active(false));
    }

    @Test
    void redstoneCycleSkipsComputerWithoutIntegration() {
        // After FORBID_SIGNAL, the cycle goes to COMPUTER only when the integration is present,
        // and otherwise wraps to IGNORE.
        assertEquals(RedstoneMode.IGNORE, RedstoneMode.FORBID_SIGNAL.next(false));
        assertEquals(RedstoneMode.COMPUTER, RedstoneMode.FORBID_SIGNAL.next(true));
    }

    @Test
    void rateLimitAndReserveApplyOnlyWithRuleCard() {
        PortConfig c = new PortConfig();
        c.setRateLimit(16);
        c.setReserve(5);
        // The stored 16 and 5 are kept but only take effect once a rule card is installed; until
        // then both read as 0.
        assertEquals(0, c.effectiveRateLimit());
        assertEquals(0, c.effectiveReserve());
        c.setRuleCardInstalled(true);
        assertEquals(16, c.effectiveRateLimit());
        assertEquals(5, c.effectiveReserve());
    }

    @Test
    void priorityIsClamped() {
        PortConfig c = new PortConfig();
        // Out-of-range values such as 150 and -200 are clamped to MAX_PRIORITY and MIN_PRIORITY.
        c.setPriority(150);
        assertEquals(PortConfig.MAX_PRIORITY, c.priority());
        c.setPriority(-200);
        assertEquals(PortConfig.MIN_PRIORITY, c.priority());
    }

    @Test
    void copySettingsLeavesComputerSignalAndCards() {
        PortConfig from = new PortConfig();
        from.setMode(PortMode.EXTRACT);
        from.setComputerEnabled(true);
        from.setRuleCardInstalled(true);
        from.setInstalledFilterCard(CardTier.BASIC);
        from.filter().setRule(0, FilterRule.ofId("minecraft:stone"));
        PortConfig to = new PortConfig();
        // copySettingsFrom carries the mode and filter rules but not the computer flag, the rule
        // card or the filter card, which keep the target's defaults.
        to.copySettingsFrom(from);
        assertEquals(PortMode.EXTRACT, to.mode());
        assertEquals(from.filter().rules(), to.filter().rules());
        assertFalse(to.computerEnabled());
        assertFalse(to.ruleCardInstalled());
        assertEquals(CardTier.NONE, to.installedFilterCard());
    }
}
