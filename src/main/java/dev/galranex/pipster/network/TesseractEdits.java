/*
 * Applies edits sent from an open Tesseract screen on the server. handle checks that the payload
 * targets the player's current TesseractMenu and decodes the kind index. It then dispatches on the
 * op code, shows DENIED or LIMIT as an overlay message, and rebroadcasts state through
 * TesseractSync to every viewer. canConfigure is the shared rights test for creating, binding,
 * unbinding and side changes, and TesseractSync reads it too when building each kind's state.
 * Channel edits (visibility, rename, delete, invite, uninvite) pass the player id and admin flag
 * to ChannelRegistry, which decides and returns the Result.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.PipsterPermissions;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.Teams;
import dev.galranex.pipster.core.tesseract.TesseractMember;
import dev.galranex.pipster.core.tesseract.Visibility;
import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.menu.TesseractMenu;
import dev.galranex.pipster.transport.TransportService;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserNameToIdResolver;

/**
 * Executes the operations behind {@link TesseractEditPayload}, checking the acting player's rights
 * for each one.
 */
public final class TesseractEdits {
    private TesseractEdits() {}

    /** Whether {@code player} may configure this binding on {@code be}. */
    public static boolean canConfigure(ServerPlayer player, TesseractBlockEntity be, ResourceKind kind) {
        // Admins pass at once, even when the block has no member.
        if (PipsterPermissions.check(player, PipsterPermissions.ADMIN)) {
            return true;
        }
        TesseractMember m = be.member();
        // Without a member there is nothing to bind, so non-admins are refused.
        if (m == null) {
            return false;
        }
        UUID bound = m.binding(kind);
        if (bound == null) {
            return true; // nothing bound, so nothing locked yet
        }
        // A bound id that the registry no longer resolves counts as unlocked, like no binding.
        // Otherwise the player needs access to the channel, or Teams.same must match them with the
        // block's placer.
        Channel c = TransportService.get().channels().get(bound);
        return c == null || c.canAccess(player.getUUID()) || Teams.same(be.placer(), player.getUUID());
    }

    /**
     * Payloads for another container id are dropped silently. A missing block entity, member or
     * transport service, or a menu that is no longer valid, closes the screen instead.
     */
    public static void handle(ServerPlayer player, TesseractEditPayload pay) {
        if (!(player.containerMenu instanceof TesseractMenu menu) || menu.containerId != pay.containerId()) {
            return;
        }
        TesseractBlockEntity be = menu.blockEntity();
        if (be == null || !menu.stillValid(player) || be.member() == null || TransportService.get() == null) {
            player.closeContainer();
            return;
        }
        // World interaction rights are checked before any op, including OP_REFRESH, so a refused
        // player gets no state resend.
        if (!player.level().mayInteract(player, be.getBlockPos())) {
            player.sendOverlayMessage(Component.translatable("message.pipster.no_permission"));
            return;
        }
        ResourceKind[] kinds = ResourceKind.values();
        // kind is a raw ordinal from the client. With N kinds only 0..N-1 pass, and anything else
        // is dropped with no reply or broadcast.
        if (pay.kind() < 0 || pay.kind() >= kinds.length) {
            return;
        }
        ResourceKind kind = kinds[pay.kind()];
        ChannelRegistry reg = TransportService.get().channels();
        UUID me = player.getUUID();
        // Computed once, then passed to the registry calls and reused for the debug log at the
        // end.
        boolean admin = PipsterPermissions.check(player, PipsterPermissions.ADMIN);
        // Starting at OK means ops that set no result, such as side mode and refresh, show no
        // message.
        ChannelRegistry.Result r = ChannelRegistry.Result.OK;

        switch (pay.op()) {
            case TesseractEditPayload.OP_CREATE -> {
                if (!canConfigure(player, be, kind)) {
                    r = ChannelRegistry.Result.DENIED;
                    break;
                }
                // Here an out-of-range visibility falls back to PRIVATE, whereas OP_VISIBILITY drops
                // the payload.
                Visibility v = pay.value() >= 0 && pay.value() < Visibility.values().length
                        ? Visibility.values()[pay.value()] : Visibility.PRIVATE;
                String name = Channel.sanitizeName(pay.text());
                if (name.isEmpty()) {
                    // A name that sanitizes to empty becomes the player's name, a space, then the
                    // kind's serialized name.
                    name = player.getGameProfile().name() + " " + kind.serializedName();
                }
                // A null from create is reported as LIMIT. Otherwise the new channel is bound to
                // this member, acting as the player.
                Channel c = reg.create(me, kind, name, v);
                if (c == null) {
                    r = ChannelRegistry.Result.LIMIT;
                    break;
                }
                // The bind's Result replaces OK, so a failed bind still leaves the channel
                // created.
                r = reg.bind(be.member(), kind, c.id(), me);
                be.setChanged();
            }
            case TesseractEditPayload.OP_BIND -> {
                r = canConfigure(player, be, kind)
                        ? reg.bind(be.member(), kind, pay.channel(), me)
                        : ChannelRegistry.Result.DENIED;
                // setChanged runs whether or not the bind was allowed.
                be.setChanged();
            }
            case TesseractEditPayload.OP_UNBIND -> {
                // Unbinding is a bind to a null channel id.
                r = canConfigure(player, be, kind)
                        ? reg.bind(be.member(), kind, null, me)
                        : ChannelRegistry.Result.DENIED;
                be.setChanged();
            }
            case TesseractEditPayload.OP_VISIBILITY -> {
                if (pay.value() < 0 || pay.value() >= Visibility.values().length) {
                    return;
                }
                r = reg.setVisibility(me, admin, pay.channel(), Visibility.values()[pay.value()]);
            }
            // Rename, delete, invite and uninvite don't call canConfigure. The registry decides
            // from me and admin.
            case TesseractEditPayload.OP_RENAME -> r = reg.rename(me, admin, pay.channel(), pay.text());
            case TesseractEditPayload.OP_DELETE -> r = reg.delete(me, admin, pay.channel());
            case TesseractEditPayload.OP_INVITE -> {
                // A name that can't be resolved yields NOT_FOUND, which shows no message but still
                // reaches the broadcast.
                UUID target = resolvePlayer(player, pay.text());
                r = target == null
                        ? ChannelRegistry.Result.NOT_FOUND
                        : reg.invite(me, admin, pay.channel(), target);
            }
            case TesseractEditPayload.OP_UNINVITE -> {
                UUID target;
                try {
                    // The guest arrives as UUID text, as in TesseractSync's invitedIds list. A
                    // malformed string drops the payload without a broadcast.
                    target = UUID.fromString(pay.text());
                } catch (IllegalArgumentException e) {
                    return;
                }
                r = reg.uninvite(me, admin, pay.channel(), target);
            }
            case TesseractEditPayload.OP_SIDE_MODE -> {
                // side indexes the six faces 0..5, and value must be a PortMode ordinal.
                // Out-of-range input is dropped before the rights check.
                if (pay.side() < 0 || pay.side() > 5 || pay.value() < 0 || pay.value() >= PortMode.values().length) {
                    return;
                }
                if (!canConfigure(player, be, kind)) {
                    r = ChannelRegistry.Result.DENIED;
                    break;
                }
                be.member().side(kind, pay.side()).config().setMode(PortMode.values()[pay.value()]);
                // Called after the mode is stored, so the block entity sees the new config for
                // that face.
                be.onSideConfigChanged(kind, pay.side());
            }
            case TesseractEditPayload.OP_OPEN_SIDE -> {
                if (pay.side() < 0 || pay.side() > 5) {
                    return;
                }
                if (!canConfigure(player, be, kind)) {
                    r = ChannelRegistry.Result.DENIED;
                    break;
                }
                // Returns at once, skipping the message and the broadcast.
                PortMenu.openTesseractSide(player, be, kind, pay.side());
                return;
            }
            // OP_REFRESH changes nothing and only reaches the broadcast below.
            case TesseractEditPayload.OP_REFRESH -> { /* state request: resent at the end */ }
            // Unknown op codes are ignored without a reply.
            default -> { return; }
        }

        switch (r) {
            case DENIED -> player.sendOverlayMessage(Component.translatable("message.pipster.channel.denied"));
            case LIMIT -> player.sendOverlayMessage(Component.translatable("message.pipster.channel.limit"));
            default -> { /* NOT_FOUND / OK need no message */ }
        }
        // Successful admin actions are logged.
        if (admin && r == ChannelRegistry.Result.OK && pay.op() != TesseractEditPayload.OP_REFRESH) {
            Pipster.LOGGER.debug("Tesseract op {} by {} at {}", pay.op(),
                    player.getGameProfile().name(), be.getBlockPos());
        }
        // Every path that reaches here, denied ones included, resends state to all viewers of this
        // block.
        TesseractSync.broadcast(be);
    }

    /**
     * Resolves a typed name to a UUID, from the online players first and then the server's
     * username cache.
     */
    private static UUID resolvePlayer(ServerPlayer viewer, String name) {
        // Blank text or text over 16 characters resolves to null without any lookup.
        if (name == null || name.isBlank() || name.length() > 16) {
            return null;
        }
        ServerPlayer online = viewer.level().getServer().getPlayerList().getPlayerByName(name);
        if (online != null) {
            return online.getUUID();
        }
        // Offline players are found through the server's name cache. A missing cache or an unknown
        // name gives null.
        UserNameToIdResolver cache = viewer.level().getServer().services().nameToIdCache();
        if (cache == null) {
            return null;
        }
        return cache.get(name).map(NameAndId::id).orElse(null);
    }
}
