package dev.galranex.pipster.core.tesseract;

import dev.galranex.pipster.api.ResourceKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The registry of {@link Channel}s. A Tesseract binding for kind K may only attach to a
 * channel of kind K, and each owner may hold at most {@link #MAX_CHANNELS_PER_OWNER} channels.
 * <p>
 * {@link Channel#canAccess(UUID)} gates who may bind a Tesseract to a channel, and is
 * re-checked at movement time via {@link #isAuthorised}.
 * <p>
 * Management (rename, visibility, invite/uninvite, delete) is allowed for the owner's team and
 * for administrators; actions by non-owners are reported to the {@link AdminLog}. Runtime
 * membership follows chunk load and unload. {@link #export}/{@link #load} and the
 * {@link #setDirtyListener} hook support persistence.
 */
public final class ChannelRegistry {

    /** Maximum channels one owner may hold. */
    public static final int MAX_CHANNELS_PER_OWNER = 128;

    /**
     * Insertion order is creation order. It drives export order and the order serviceTick visits
     * channels.
     */
    private final Map<UUID, Channel> channels = new LinkedHashMap<>();
    private final Supplier<UUID> idSource;
    private AdminLog adminLog = (admin, action, channel) -> {};
    private Runnable dirtyListener = () -> {};

    /** Result of a management mutation. */
    public enum Result { OK, NOT_FOUND, DENIED, INVALID, LIMIT }

    /**
     * Audit sink for successful channel mutations performed by someone other than the owner.
     */
    @FunctionalInterface
    public interface AdminLog {
        void log(UUID admin, String action, Channel channel);
    }

    /** A persisted channel record (see {@link #load}/{@link #export}). */
    public record ChannelRecord(UUID id, ResourceKind kind, UUID owner, String name,
                                Visibility visibility, List<UUID> invited) {}

    public ChannelRegistry(Supplier<UUID> idSource) {
        this.idSource = idSource;
    }

    /** Installs the admin audit sink (defaults to a no-op). */
    public void setAdminLog(AdminLog log) { this.adminLog = log; }

    /**
     * Installs the persistence hook, invoked after channel creation and every successful
     * management mutation. Defaults to a no-op.
     */
    public void setDirtyListener(Runnable r) { this.dirtyListener = r; }

    public Channel get(UUID id) {
        return id == null ? null : channels.get(id);
    }

    public Collection<Channel> all() {
        return Collections.unmodifiableCollection(channels.values());
    }

    /**
     * Creates a channel of the given kind owned by {@code owner} (defaults to PRIVATE), or
     * returns null when the owner's channel cap is reached.
     */
    public Channel create(UUID owner, ResourceKind kind, String name, Visibility visibility) {
        // Counts channels whose recorded owner is exactly this UUID. Team membership is not
        // considered for the cap.
        long owned = channels.values().stream().filter(c -> c.owner().equals(owner)).count();
        if (owned >= MAX_CHANNELS_PER_OWNER) return null;
        UUID id;
        // Draws again until the id is unused, so a colliding id never replaces an existing
        // channel.
        do {
            id = idSource.get();
        } while (channels.containsKey(id));
        Channel c = new Channel(id, kind, owner, name,
                visibility == null ? Visibility.PRIVATE : visibility);
        channels.put(id, c);
        dirtyListener.run();
        return c;
    }

    /**
     * Gate for owner-or-admin mutations: resolves the channel, requires ownership or the
     * admin flag, runs the mutation, and on success logs non-owner actions and marks dirty.
     */
    private Result manage(UUID actor, boolean admin, UUID channelId, String action,
                          Function<Channel, Result> op) {
        Channel c = channels.get(channelId);
        if (c == null) return Result.NOT_FOUND;
        // isOwner is team-aware, so teammates act as owner and are not written to the admin log.
        boolean owner = c.isOwner(actor);
        if (!owner && !admin) return Result.DENIED;
        // The mutation runs only after the access check. Any result other than OK skips both the
        // log and the dirty hook.
        Result r = op.apply(c);
        if (r == Result.OK) {
            if (!owner) adminLog.log(actor, action, c);
            dirtyListener.run();
        }
        return r;
    }

    public Result rename(UUID actor, boolean admin, UUID channelId, String name) {
        return manage(actor, admin, channelId, "rename", c -> {
            String n = Channel.sanitizeName(name);
            // A name that sanitizes to empty is rejected and the old name is kept.
            if (n.isEmpty()) return Result.INVALID;
            c.setName(n);
            return Result.OK;
        });
    }

    public Result setVisibility(UUID actor, boolean admin, UUID channelId, Visibility v) {
        // The visibility value is part of the audit action text.
        return manage(actor, admin, channelId, "visibility:" + v, c -> {
            c.setVisibility(v);
            return Result.OK;
        });
    }

    public Result invite(UUID actor, boolean admin, UUID channelId, UUID player) {
        return manage(actor, admin, channelId, "invite:" + player,
                c -> c.invite(player) ? Result.OK : Result.LIMIT);
    }

    public Result uninvite(UUID actor, boolean admin, UUID channelId, UUID player) {
        return manage(actor, admin, channelId, "uninvite:" + player,
                c -> c.uninvite(player) ? Result.OK : Result.INVALID);
    }

    /**
     * Deletes a channel: every current member bound to it has its binding cleared, the member
     * list is emptied and the record is erased.
     */
    public Result delete(UUID actor, boolean admin, UUID channelId) {
        return manage(actor, admin, channelId, "delete", c -> {
            // Iterates a copy so the member list is not walked while bindings change.
            for (TesseractMember m : List.copyOf(c.members)) {
                // Only members still bound to this channel lose their binding.
                if (channelId.equals(m.binding(c.kind()))) {
                    m.setBinding(c.kind(), null, null);
                }
            }
            c.members.clear();
            channels.remove(channelId);
            return Result.OK;
        });
    }

    /** Channels of {@code kind} accessible to {@code player}. */
    public List<Channel> visibleTo(UUID player, ResourceKind kind) {
        List<Channel> out = new ArrayList<>();
        for (Channel c : channels.values()) {
            // canAccess rejects a null player, so a null player sees no channels.
            if (c.kind() == kind && c.canAccess(player)) out.add(c);
        }
        return out;
    }

    /**
     * Binds {@code m}'s {@code kind} slot to channel {@code channelId} (or clears it for
     * {@code null}), recording {@code actor} as the binder.
     */
    public Result bind(TesseractMember m, ResourceKind kind, UUID channelId, UUID actor) {
        if (channelId == null) {
            // Must run before the binding is cleared: removeRuntime finds the channel through the
            // current binding. In the other order the member would stay in the old channel's list.
            removeRuntime(m, kind);
            m.setBinding(kind, null, null);
            return Result.OK;
        }
        Channel c = channels.get(channelId);
        // A channel of another kind is reported as NOT_FOUND, not INVALID.
        if (c == null || c.kind() != kind) return Result.NOT_FOUND;
        if (!c.canAccess(actor)) return Result.DENIED;
        // Leave the old channel while its binding is still recorded, for the same reason as above.
        removeRuntime(m, kind);
        m.setBinding(kind, channelId, actor);
        // An unloaded member only records the binding. It joins the channel in onLoaded.
        if (m.loaded) addRuntime(m, kind);
        return Result.OK;
    }

    // ---- runtime membership ----

    /** A Tesseract's chunk just loaded: join its bound channels' memberships. */
    public void onLoaded(TesseractMember m) {
        // Set first so a later bind on this member joins its channel at once.
        m.loaded = true;
        for (ResourceKind k : ResourceKind.values()) addRuntime(m, k);
    }

    /** The chunk unloaded: leave all channel memberships. Bindings persist. */
    public void onUnloaded(TesseractMember m) {
        // Leaves each channel while the bindings are still intact. The bindings themselves persist
        // across unload.
        for (ResourceKind k : ResourceKind.values()) removeRuntime(m, k);
        m.loaded = false;
    }

    private void addRuntime(TesseractMember m, ResourceKind k) {
        Channel c = get(m.binding(k));
        // The contains check makes repeated loads harmless. A missing channel or a kind mismatch
        // is ignored.
        if (c == null || c.kind() != k || c.members.contains(m)) return;
        c.members.add(m);
        c.recomputeBudget();
    }

    private void removeRuntime(TesseractMember m, ResourceKind k) {
        Channel c = get(m.binding(k));
        // Recompute only when the member was actually present.
        if (c != null && c.members.remove(m)) {
            c.recomputeBudget();
        }
    }

    // ---- automation authorization ----

    /**
     * Whether a member may move {@code kind} resources right now: bound to an existing channel
     * that still grants access to the player recorded as {@code boundBy}.
     */
    public boolean isAuthorised(TesseractMember m, ResourceKind kind) {
        Channel c = get(m.binding(kind));
        // Checks the player who bound, not whoever triggers movement. Revoking that player's
        // access stops movement without clearing the binding.
        return c != null && c.canAccess(m.boundBy(kind));
    }

    // ---- persistence ----

    /** Snapshot of every channel record, in creation order. */
    public List<ChannelRecord> export() {
        List<ChannelRecord> out = new ArrayList<>(channels.size());
        for (Channel c : channels.values()) {
            out.add(new ChannelRecord(c.id(), c.kind(), c.owner(), c.name(),
                    c.visibility(), List.copyOf(c.invited())));
        }
        return out;
    }

    /**
     * Replaces the registry's contents from a persisted snapshot. Names are sanitized and
     * invite lists bounded on the way in; members attach later via bindings.
     */
    public void load(List<ChannelRecord> records) {
        // Replaces everything without running the dirty hook.
        channels.clear();
        for (ChannelRecord r : records) {
            // The constructor sanitizes the stored name.
            Channel c = new Channel(r.id(), r.kind(), r.owner(), r.name(), r.visibility());
            // Invites past MAX_INVITES are dropped silently, and duplicates collapse.
            for (UUID u : r.invited()) c.invite(u);
            channels.put(r.id(), c);
        }
    }
}
