// Stand-in for Jade's client overlay: for the block under the crosshair it asks the server for the data, then draws
// the tooltip lines as a box at the top of the HUD.
package snownee.jade.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import snownee.jade.Jade;

public final class OverlayRenderer implements Minecraft.Listener {
    private static List<String> shown = List.of();
    private BlockPos dataPos;
    private CompoundTag data;

    private OverlayRenderer() {
    }

    public static void register() {
        Minecraft.LISTENERS.add(new OverlayRenderer());
    }

    /** The lines of the box drawn in this tick's frame (empty when none was drawn). */
    public static List<String> shown() {
        return shown;
    }

    private static BlockHitResult target(Minecraft mc) {
        HitResult hit = mc.hitResult;
        return hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK && mc.level != null
                && Jade.hasComponents(mc.level.getBlockState(b.getBlockPos()).getBlock()) ? b : null;
    }

    /** Each tick the server is asked for the target's data; the answer comes back on the client thread. */
    @Override
    public void tickEnd(Minecraft mc) {
        shown = List.of();
        BlockHitResult hit = target(mc);
        IntegratedServer server = mc.getSingleplayerServer();
        if (hit == null || server == null || mc.player == null) return;
        UUID id = mc.player.getUUID();
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player == null) return;
            CompoundTag answer = Jade.request(player, hit);
            mc.execute(() -> {
                dataPos = hit.getBlockPos();
                data = answer;
            });
        });
    }

    @Override
    public void renderHud(Minecraft mc, GuiGraphicsExtractor gui) {
        BlockHitResult hit = target(mc);
        List<Component> lines = hit == null || !hit.getBlockPos().equals(dataPos) ? List.of()
                : Jade.tooltip(mc.level, mc.player, hit, data);
        List<String> text = new ArrayList<>();
        int w = 0;
        for (Component line : lines) {
            text.add(line.getString());
            w = Math.max(w, mc.font.width(line));
        }
        shown = List.copyOf(text);
        if (lines.isEmpty()) return;
        int x = (gui.guiWidth() - w) / 2, y = 6, h = lines.size() * 10 - 1;
        gui.fill(x - 4, y - 4, x + w + 4, y + h + 4, 0xE0100010);
        gui.outline(x - 4, y - 4, w + 8, h + 8, 0xFF5050A0);
        for (Component line : lines) {
            gui.text(mc.font, line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }
}
