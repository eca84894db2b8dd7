/*
 * Builds and sends the state shown by a Tesseract screen. broadcast finds every online player
 * whose open TesseractMenu holds this block entity and calls send for each with request id 0. send
 * wraps build's tag in a StatePayload carrying the menu's container id. build writes a type and a
 * quantum flag, then one sub-tag per ResourceKind under its serialized name. Each sub-tag holds
 * the binding, the configure flag, up to 128 visible channels, and six face modes and statuses.
 * How much a viewer sees of a bound channel depends on their access, ownership and admin rights.
 */
package dev.galranex.pipster.network;

import dev.galranex.pipster.PipsterPermissions;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.tesseract.Channel;
import dev.galranex.pipster.core.tesseract.ChannelRegistry;
import dev.galranex.pipster.core.tesseract.TesseractMember;
import dev.galranex.pipster.core.tesseract.TesseractSide;
import dev.galranex.pipster.menu.TesseractMenu;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.transport.TransportService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserNameToIdResolver;

/**
 * Builds the state snapshot for an open Tesseract screen as a CompoundTag and pushes it to the
 * players viewing it.
 */
public final class TesseractSync {
    private TesseractSync() {}

    /** Sends the current state to the player's open Tesseract menu. */
    public static void send(ServerPlayer player, TesseractMenu menu, int requestId) {
        TesseractBlockEntity be = menu.blockEntity();
        // Does nothing when the block entity, member or transport service is gone, the same
        // conditions handle checks before editing.
        if (be == null || be.member() == null || TransportService.get() == null) {
            return;
        }
        PipsterPlatform.get().sendToPlayer(player, new StatePayload(
                menu.containerId, requestId, build(player, be)));
    }

    /**
     * Assumes a member and a running TransportService, which send checks first.
     */
    static CompoundTag build(ServerPlayer player, TesseractBlockEntity be) {
        ChannelRegistry reg = TransportService.get().channels();
        TesseractMember m = be.member();
        UUID me = player.getUUID();
        boolean admin = PipsterPermissions.check(player, PipsterPermissions.ADMIN);
        CompoundTag s = new CompoundTag();
        s.putString("type", "tesseract");
        s.putBoolean("quantum", m.isQuantum());
        for (ResourceKind k : ResourceKind.values()) {
            CompoundTag kt = new CompoundTag();
            UUID bound = m.binding(k);
            // The binding may be null. A kind with no resolvable channel writes neither the bound
            // fields nor authorised.
            Channel ch = reg.get(bound);
            if (ch != null) {
                if (!ch.canAccess(me) && !admin) {
                    // The viewer may not see this channel, so only mark the binding as hidden.
                    kt.putBoolean("boundHidden", true);
                } else {
                    kt.store("bound", UUIDUtil.CODEC, bound);
                    kt.putString("boundName", ch.name());
                    kt.putString("boundVis", ch.visibility().name());
                    kt.putBoolean("boundOwner", ch.isOwner(me));
                    // The member count goes to anyone with access, not only owners and admins.
                    kt.putInt("members", ch.members().size());
                    // Only the owner or an admin receives the guest list. Names fall back to a
                    // fragment of the id; the full ids are sent alongside for the remove control.
                    if (ch.isOwner(me) || admin) {
                        ListTag inv = new ListTag();
                        for (UUID u : ch.invited()) {
                            inv.add(StringTag.valueOf(nameOf(player, u)));
                        }
                        kt.put("invited", inv);
                        ListTag invIds = new ListTag();
                        for (UUID u : ch.invited()) {
                            invIds.add(StringTag.valueOf(u.toString()));
                        }
                        kt.put("invitedIds", invIds);
                    }
                }
                // authorised is written for hidden bindings as well.
                kt.putBoolean("authorised", reg.isAuthorised(m, k));
            }
            // The same rights test handle applies before bind, unbind, create and side changes.
            kt.putBoolean("canConfigure", TesseractEdits.canConfigure(player, be, k));
            ListTag list = new ListTag();
            List<Channel> visible = reg.visibleTo(me, k);
            // At most 128 channels per kind are sent. With 200 visible, entries 0..127 go out in
            // visibleTo's order and the rest are dropped.
            for (int i = 0; i < visible.size() && i < 128; i++) {
                Channel c = visible.get(i);
                CompoundTag ct = new CompoundTag();
                ct.store("id", UUIDUtil.CODEC, c.id());
                ct.putString("name", c.name());
                ct.putString("vis", c.visibility().name());
                ct.putBoolean("own", c.isOwner(me));
                list.add(ct);
            }
            kt.put("channels", list);
            // Faces 0..5 are written in order: modes as PortMode ordinals and statuses as enum
            // names, indexed like OP_SIDE_MODE's side.
            int[] modes = new int[6];
            ListTag statuses = new ListTag();
            for (int sd = 0; sd < 6; sd++) {
                TesseractSide side = m.side(k, sd);
                modes[sd] = side.config().mode().ordinal();
                statuses.add(StringTag.valueOf(side.status().name()));
            }
            kt.putIntArray("modes", modes);
            kt.put("statuses", statuses);
            s.put(k.serializedName(), kt);
        }
        return s;
    }

    /** A guest's name if online or in the server's name cache, else a short fragment of the id. */
    private static String nameOf(ServerPlayer viewer, UUID id) {
        // Tries online players, then the name cache, then the first 8 characters of the UUID
        // string, so 123e4567-e89b-... becomes 123e4567.
        ServerPlayer online = viewer.level().getServer().getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getGameProfile().name();
        }
        UserNameToIdResolver cache = viewer.level().getServer().services().nameToIdCache();
        if (cache != null) {
            Optional<NameAndId> found = cache.get(id);
            if (found.isPresent()) {
                return found.get().name();
            }
        }
        return id.toString().substring(0, 8);
    }

    /** Push fresh state to every player with this Tesseract open. */
    public static void broadcast(TesseractBlockEntity be) {
        // Without a level or a server there are no players to reach.
        if (be.getLevel() == null || be.getLevel().getServer() == null) {
            return;
        }
        for (ServerPlayer candidate : be.getLevel().getServer().getPlayerList().getPlayers()) {
            // Compares by identity, so only menus holding this exact block entity instance get the
            // update.
            if (candidate.containerMenu instanceof TesseractMenu m && m.blockEntity() == be) {
                send(candidate, m, 0);
            }
        }
    }
}
