/*
 * Builds the server-side data that Jade sends to the client tooltips for conduits and Tesseracts.
 * register attaches one data provider per block entity type, and registerClient loads the tooltip
 * components. Each provider shares its Identifier with the matching tooltip through getUid, so
 * Jade pairs the data with its renderer. ConduitData writes a "pipster_ports" list of side, mode
 * and status entries. TesseractData writes a "pipster_kinds" list for each resource kind, with
 * channel details filtered by the viewing player's access.
 */
package dev.galranex.pipster.compat.jade;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.PipsterPermissions;
import dev.galranex.pipster.api.PortMode;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.core.port.PortSlot;
import dev.galranex.pipster.transport.TransportService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade bridge: port status of conduits and Tesseract sides, and Tesseract channel bindings.
 *
 * <p>Only the server-data layer lives here. The tooltip components are registered from
 * {@link JadeClient}, which is loaded reflectively in {@code registerClient}.</p>
 */
@WailaPlugin
public final class PipsterJadePlugin implements IWailaPlugin {

    /**
     * Also returned by the conduit tooltip's getUid, which ties this data provider to that
     * tooltip.
     */
    static final Identifier CONDUIT = Identifier.fromNamespaceAndPath("pipster", "conduit");

    static final Identifier TESSERACT = Identifier.fromNamespaceAndPath("pipster", "tesseract");

    @Override
    public void register(IWailaCommonRegistration r) {
        r.registerBlockDataProvider(ConduitData.INSTANCE, ConduitBlockEntity.class);
        r.registerBlockDataProvider(TesseractData.INSTANCE, TesseractBlockEntity.class);
        Pipster.LOGGER.info("Pipster Jade plugin registered");
    }

    /** Client-side tooltips, registered reflectively so this class does not link {@link JadeClient} directly. */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Any reflective failure is caught and logged, whether the class is absent, the method is
        // missing or the invocation throws. Only the tooltips are lost, because the data providers
        // are already registered in register.
        try {
            // The method is invoked with a null receiver because JadeClient.register is static.
            Class.forName("dev.galranex.pipster.compat.jade.JadeClient")
                    .getMethod("register", IWailaClientRegistration.class)
                    .invoke(null, registration);
        } catch (ReflectiveOperationException e) {
            Pipster.LOGGER.warn("Pipster Jade client tooltips unavailable", e);
        }
    }

    enum ConduitData implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getBlockEntity() instanceof ConduitBlockEntity be)) {
                return;
            }
            ListTag ports = new ListTag();
            // Side indices 0 to 5 are Direction 3D data values (down, up, north, south, west,
            // east), which the client decodes with Direction.from3DDataValue.
            for (int s = 0; s < 6; s++) {
                PortSlot p = be.port(s);
                if (p != null) {
                    CompoundTag e = new CompoundTag();
                    e.putInt("side", s);
                    // Enum names are stored in upper case; the client lowercases them for
                    // translation keys, so EXTRACT becomes gui.pipster.mode.short.extract.
                    e.putString("mode", p.config().mode().name());
                    e.putString("status", p.status().name());
                    ports.add(e);
                }
            }
            // Always present for a conduit, possibly empty
            data.put("pipster_ports", ports);
        }

        public Identifier getUid() {
            return CONDUIT;
        }
    }

    /** Per kind with a channel or an active side: the channel (if accessible) and the side port states. */
    enum TesseractData implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getBlockEntity() instanceof TesseractBlockEntity be)) {
                return;
            }
            var member = be.member();
            // Without a transport service no channel can be looked up, so no "pipster_kinds" tag
            // is written and the client tooltip adds nothing.
            var service = TransportService.get();
            if (member == null || service == null) {
                return;
            }
            if (!(accessor.getPlayer() instanceof ServerPlayer player)) {
                return; // no player to check channel access for
            }
            var me = player.getUUID();
            // Admins see channel names and visibility even for channels they cannot otherwise
            // access.
            boolean admin = PipsterPermissions.check(player, PipsterPermissions.ADMIN);
            var kinds = new ListTag();
            for (var k : ResourceKind.values()) {
                var binding = member.binding(k);
                var kt = new CompoundTag();
                kt.putString("kind", k.serializedName());
                // A channel the player cannot access is only marked hidden, without its name
                var channel = binding == null ? null : service.channels().get(binding);
                // A binding that names no known channel is handled like an unbound kind: neither a
                // name nor a hidden marker is written.
                if (channel != null) {
                    if (channel.canAccess(me) || admin) {
                        kt.putString("channel", channel.name());
                        kt.putString("vis", channel.visibility().name());
                    } else {
                        kt.putBoolean("hidden", true);
                    }
                }
                var sides = new ListTag();
                for (int s = 0; s < 6; s++) {
                    var side = member.side(k, s);
                    // Disabled sides are left out, matching what the peripheral's getTesseract
                    // reports.
                    if (side.config().mode() != PortMode.DISABLED) {
                        var e = new CompoundTag();
                        e.putInt("side", s);
                        e.putString("mode", side.config().mode().name());
                        e.putString("status", side.status().name());
                        sides.add(e);
                    }
                }
                kt.put("sides", sides);
                // Kinds with neither a channel nor an active side are dropped. A kind bound to an
                // inaccessible channel with zero active sides is still kept, so the client can
                // show the hidden marker.
                if (channel != null || !sides.isEmpty()) {
                    kinds.add(kt);
                }
            }
            // The list is written even when empty, so the tag is present whenever member, service
            // and player checks all passed.
            data.put("pipster_kinds", kinds);
        }

        public Identifier getUid() {
            return TESSERACT;
        }
    }
}
