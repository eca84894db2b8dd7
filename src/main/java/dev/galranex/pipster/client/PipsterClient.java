/*
 * Carries menu state and outgoing payloads on the client. handleState stores an incoming state on
 * the player's open PortMenu or TesseractMenu only when the container id matches, and bumps that
 * menu's version counter; send wraps a payload in a serverbound custom packet.
 */
package dev.galranex.pipster.client;

import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.menu.TesseractMenu;
import dev.galranex.pipster.network.StatePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PipsterClient {
    private PipsterClient() {
    }

    public static void handleState(StatePayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // A mismatched id, or any other open menu, drops the payload silently.
        if (mc.player.containerMenu instanceof PortMenu m && m.containerId == p.containerId()) {
            m.clientState = p.state();
            m.clientStateVersion++;
        } else if (mc.player.containerMenu instanceof TesseractMenu tesseract && tesseract.containerId == p.containerId()) {
            tesseract.clientState = p.state();
            tesseract.clientStateVersion++;
        }
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // Without a connection the payload is discarded.
        if (conn != null) {
            conn.send(new ServerboundCustomPayloadPacket(payload));
        }
    }
}
