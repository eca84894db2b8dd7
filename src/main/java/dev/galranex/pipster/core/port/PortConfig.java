package dev.galranex.pipster.core.port;

import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.filter.FilterSettings;

/**
 * Settings for one port (one block side). Every change bumps a revision so
 * the scheduler can recalculate eligibility cheaply only when something
 * actually changed.
 */
public final class PortConfig {

    public static final int MIN_PRIORITY = -99;
    public static final int MAX_PRIORITY = 99;

    private PortMode mode = PortMode.INSERT;
    private RedstoneMode redstone = RedstoneMode.IGNORE;
    /** Signal for {@link RedstoneMode#COMPUTER}; fail-closed while false. */
    private boolean computerEnabled;
    private int priority;
    private Distribution distribution = Distribution.ROUND_ROBIN;
    /** 0 = unlimited; only enforced while a rule card is installed. */
    private long rateLimit;
    /** 0 = none; only enforced while a rule card is installed. */
    private long reserve;
    private final FilterSettings filter = new FilterSettings();
    private CardTier installedFilterCard = CardTier.NONE;
    private boolean ruleCardInstalled;

    /**
     * Every setter bumps this even when the value is unchanged. Observers compare values and must
     * not assume that a bump means a difference.
     */
    private int revision;

    public PortMode mode() { return mode; }
    public void setMode(PortMode mode) { this.mode = mode; revision++; }

    public RedstoneMode redstone() { return redstone; }
    public void setRedstone(RedstoneMode redstone) { this.redstone = redstone; revision++; }

    /** The COMPUTER-mode on/off signal (see {@link RedstoneMode#COMPUTER}). */
    public boolean computerEnabled() { return computerEnabled; }
    public void setComputerEnabled(boolean enabled) { this.computerEnabled = enabled; revision++; }

    /**
     * Is this port running right now, given the block's current power? In
     * COMPUTER mode the computer signal decides instead of the power.
     */
    public boolean active(boolean powered) {
        // In COMPUTER mode the powered argument is ignored entirely.
        return redstone == RedstoneMode.COMPUTER ? computerEnabled : redstone.allows(powered);
    }

    public int priority() { return priority; }
    public void setPriority(int priority) {
        // Clamped into [-99, 99]: 150 is stored as 99, and -200 as -99.
        this.priority = Math.max(MIN_PRIORITY, Math.min(MAX_PRIORITY, priority));
        revision++;
    }

    public Distribution distribution() { return distribution; }
    public void setDistribution(Distribution distribution) {
        this.distribution = distribution;
        revision++;
    }

    /** 0 = unlimited; negative values are clamped to 0. */
    public long rateLimit() { return rateLimit; }
    /**
     * The limit is stored whether or not a rule card is installed. effectiveRateLimit() decides
     * whether it applies.
     */
    public void setRateLimit(long rateLimit) { this.rateLimit = Math.max(0L, rateLimit); revision++; }

    /** Reserve in units; 0 = none; negative values are clamped to 0. */
    public long reserve() { return reserve; }
    public void setReserve(long reserve) { this.reserve = Math.max(0L, reserve); revision++; }

    public FilterSettings filter() { return filter; }

    public CardTier installedFilterCard() { return installedFilterCard; }
    public void setInstalledFilterCard(CardTier card) {
        this.installedFilterCard = card;
        revision++;
    }

    public boolean ruleCardInstalled() { return ruleCardInstalled; }
    public void setRuleCardInstalled(boolean installed) {
        this.ruleCardInstalled = installed;
        revision++;
    }

    /**
     * The rate limit to actually enforce: only while the rule card is
     * installed, so removing the card immediately removes the limit.
     */
    public long effectiveRateLimit() {
        // The stored value survives card removal, so reinstalling the card restores the old limit.
        return ruleCardInstalled ? rateLimit : 0L;
    }

    public long effectiveReserve() {
        return ruleCardInstalled ? reserve : 0L;
    }

    public int revision() {
        return revision;
    }

    /** Bumps the revision so observers invalidate their cached port state. */
    public void markChanged() {
        revision++;
    }

    /**
     * Copies the settings of {@code other} onto this config:
     * mode/redstone/priority/distribution, the rate and reserve values, and
     * the item filter's allow-list flag and rules.
     *
     * <p>The computer signal and the installed card flags are NOT copied.
     */
    public void copySettingsFrom(PortConfig other) {
        // Fields are assigned directly, without the setters' clamping. The values come from
        // another config whose setters already clamped them. The whole copy bumps the revision
        // only once.
        this.mode = other.mode;
        this.redstone = other.redstone;
        this.priority = other.priority;
        this.distribution = other.distribution;
        this.rateLimit = other.rateLimit;
        this.reserve = other.reserve;
        filter.setAllowList(other.filter.allowList());
        filter.setRules(other.filter.rules());
        revision++;
    }
}
