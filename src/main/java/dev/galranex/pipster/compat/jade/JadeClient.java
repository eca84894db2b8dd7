package dev.galranex.pipster.compat.jade;

import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.block.ConduitShapes;
import dev.galranex.pipster.block.TesseractBlock;

import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

/**
 * Client half of the Jade bridge: the tooltip components, which read the server data written by
 * {@link PipsterJadePlugin}. Loaded reflectively from {@link PipsterJadePlugin#registerClient}.
 */
public final class JadeClient {

    private JadeClient() {
    }

    public static void register(IWailaClientRegistration r) {
        // These components read what the server providers in PipsterJadePlugin write under the
        // same block classes.
        r.registerBlockComponent(ConduitTooltip.INSTANCE, ConduitBlock.class);
        r.registerBlockComponent(TesseractTooltip.INSTANCE,
                TesseractBlock.class);
    }

    /**
     * Lists the port on the conduit part under the cursor; if no port matches that part, all ports
     * are listed.
     */
    enum ConduitTooltip implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // If the key is missing, nothing is shown. An empty list passes this check and adds no
            // lines.
            if (!data.contains("pipster_ports")) {
                return;
            }
            ListTag ports = data.getListOrEmpty("pipster_ports");
            // Find the conduit part under the cursor from the hit position within the block
            BlockState state = accessor.getBlockState();
            // -1 means no part was found or the block is not a ConduitBlock, so the first loop
            // matches nothing.
            int looked = -1;
            if (state.getBlock() instanceof ConduitBlock cb) {
                var hit = accessor.getHitResult();
                // Coordinates inside the block: a hit at (10.5, 64.25, -3.75) in block (10, 64,
                // -4) gives (0.5, 0.25, 0.25).
                var local = hit.getLocation().subtract(Vec3.atLowerCornerOf(accessor.getPosition()));
                looked = ConduitShapes.hitPart(
                        cb.kind(), ConduitBlock.mask(state), local);
            }
            // Show only the port on the looked-at side, if there is one
            for (int i = 0; i < ports.size(); i++) {
                CompoundTag e = ports.getCompoundOrEmpty(i);
                // The part index is compared with the port's 3D data value. A missing "side"
                // defaults to 0, which is down.
                if (looked >= 0 && e.getIntOr("side", 0) == looked) {
                    tooltip.add(portLine(e.getIntOr("side", 0),
                            e.getStringOr("mode", ""), e.getStringOr("status", "")));
                    // Only the first matching port is shown.
                    return;
                }
            }
            // No port on the looked-at part: show all of them
            for (int i = 0; i < ports.size(); i++) {
                CompoundTag e = ports.getCompoundOrEmpty(i);
                tooltip.add(portLine(e.getIntOr("side", 0),
                        e.getStringOr("mode", ""), e.getStringOr("status", "")));
            }
        }

        public Identifier getUid() {
            return PipsterJadePlugin.CONDUIT;
        }
    }

    /** Per kind: the bound channel (or a hidden marker), then the active sides' ports. */
    enum TesseractTooltip implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            if (!data.contains("pipster_kinds")) {
                return;
            }
            ListTag kinds = data.getListOrEmpty("pipster_kinds");
            for (int i = 0; i < kinds.size(); i++) {
                CompoundTag kt = kinds.getCompoundOrEmpty(i);
                var kind = Component.translatable(
                        "gui.pipster.tesseract.kind." + kt.getStringOr("kind", ""));
                // A visible channel shows its name and visibility, and an inaccessible one shows
                // only the hidden marker. An unbound kind shows no channel line.
                if (kt.contains("channel")) {
                    tooltip.add(Component.translatable("jade.pipster.channel", kind,
                            kt.getStringOr("channel", ""),
                            Component.translatable("gui.pipster.tesseract.visibility."
                                    + kt.getStringOr("vis", "").toLowerCase(Locale.ROOT))));
                } else if (kt.getBooleanOr("hidden", false)) {
                    tooltip.add(Component.translatable("jade.pipster.channel_hidden", kind));
                }
                ListTag sides = kt.getListOrEmpty("sides");
                for (int s = 0; s < sides.size(); s++) {
                    CompoundTag e = sides.getCompoundOrEmpty(s);
                    // Indented under its kind's channel line.
                    tooltip.add(Component.literal("  ")
                            .append(portLine(e.getIntOr("side", 0),
                                    e.getStringOr("mode", ""), e.getStringOr("status", ""))));
                }
            }
        }

        public Identifier getUid() {
            return PipsterJadePlugin.TESSERACT;
        }
    }

    /** One port row: side, mode, status — shared by both tooltips. */
    static Component portLine(int side, String mode, String status) {
        // Mode and status arrive as upper-case enum names and are lowercased to form translation
        // keys.
        String dir = Direction.from3DDataValue(side).getName();
        return Component.translatable("jade.pipster.port",
                Component.translatable("gui.pipster.side." + dir),
                Component.translatable("gui.pipster.mode.short."
                        + mode.toLowerCase(Locale.ROOT)),
                Component.translatable("status.pipster." + status.toLowerCase(Locale.ROOT)));
    }

}
