package dev.galranex.pipster.core.tesseract;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.budget.TickBudget;
import dev.galranex.pipster.core.resource.BudgetScale;
import dev.galranex.pipster.core.tier.Tier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A shared-access channel bound to exactly one {@link ResourceKind}. Loaded Tesseracts bound
 * to the channel are its members; the channel owns the per-tick {@link #budget} that all
 * members draw from. Visibility and invitations decide who may access the channel.
 */
public final class Channel {

    /** Longest accepted channel name (after sanitizing). */
    public static final int MAX_NAME = 32;
    /** Bounded invitation list size. */
    public static final int MAX_INVITES = 64;

    private final UUID id;
    private final ResourceKind kind;
    private final UUID owner;
    private String name;
    private Visibility visibility;
    private final Set<UUID> invited = new LinkedHashSet<>();
    /**
     * ChannelRegistry adds and removes members directly and calls recomputeBudget after each
     * runtime join or leave.
     */
    final List<TesseractMember> members = new ArrayList<>();
    /**
     * Zero capacity until the first member joins.
     */
    final TickBudget budget = new TickBudget(0);
    /**
     * Round-robin start for sources and targets. ChannelService advances it by one per pass and
     * reduces it with floorMod.
     */
    int cursor;

    public Channel(UUID id, ResourceKind kind, UUID owner, String name, Visibility visibility) {
        this.id = id;
        this.kind = kind;
        this.owner = owner;
        this.name = sanitizeName(name);
        this.visibility = visibility;
    }

    /**
     * Strips surrounding whitespace, drops control characters, DEL and the {@code §} format
     * introducer, and truncates to {@link #MAX_NAME} characters.
     */
    public static String sanitizeName(String name) {
        if (name == null) return "";
        String s = name.strip();
        // Capacity never exceeds MAX_NAME, the most characters kept.
        StringBuilder b = new StringBuilder(Math.min(s.length(), MAX_NAME));
        // The limit counts kept characters, so dropped characters do not shorten the usable name.
        for (int i = 0; i < s.length() && b.length() < MAX_NAME; i++) {
            char c = s.charAt(i);
            // Removes C0 controls, DEL and the section sign. Inner spaces and all other characters
            // are kept.
            if (c < 0x20 || c == 0x7F || c == '\u00A7') continue;
            b.append(c);
        }
        return b.toString();
    }

    public UUID id() { return id; }
    public ResourceKind kind() { return kind; }
    public UUID owner() { return owner; }
    public String name() { return name; }
    void setName(String name) { this.name = sanitizeName(name); }
    public Visibility visibility() { return visibility; }
    void setVisibility(Visibility v) { this.visibility = v; }
    public Set<UUID> invited() { return Collections.unmodifiableSet(invited); }
    boolean invite(UUID player) {
        // Refused once MAX_INVITES entries exist. A duplicate player also returns false because
        // the set already holds it.
        if (invited.size() >= MAX_INVITES) return false;
        return invited.add(player);
    }
    boolean uninvite(UUID player) { return invited.remove(player); }

    /** Team-aware ownership test. */
    public boolean isOwner(UUID player) {
        return Teams.same(owner, player);
    }

    /**
     * Whether {@code player} may use the channel right now: the owner always, a PUBLIC
     * channel always, an INVITED channel for invitees, a PRIVATE channel never.
     */
    public boolean canAccess(UUID player) {
        // A null player never gets access, not even to a PUBLIC channel.
        if (player == null) return false;
        // Ownership is checked before visibility, so the owner's team keeps access to a PRIVATE
        // channel.
        if (isOwner(player)) return true;
        return switch (visibility) {
            case PUBLIC -> true;
            case INVITED -> invited.contains(player);
            case PRIVATE -> false;
        };
    }

    /** The current member list. */
    public List<TesseractMember> members() { return Collections.unmodifiableList(members); }

    /** The channel's shared per-tick budget. */
    public TickBudget budget() { return budget; }

    /**
     * Recomputes the channel cap from current membership: the highest member tier's rate,
     * in budget units. Empty membership means zero capacity.
     */
    void recomputeBudget() {
        Tier top = null;
        for (TesseractMember m : members) {
            // The highest tier ordinal wins. Member rates are not summed.
            if (top == null || m.tier().ordinal() > top.ordinal()) top = m.tier();
        }
        // Capacity is in the kind's budget domain units, e.g. a GAS channel uses the FLUID_GAS
        // rate.
        budget.setCapacity(top == null
                ? 0
                : top.ratePerTick(BudgetScale.budgetDomain(kind)));
    }
}
