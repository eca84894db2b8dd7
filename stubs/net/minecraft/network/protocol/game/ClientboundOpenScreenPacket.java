// Stand-in for Minecraft's ClientboundOpenScreenPacket: opens a menu's screen on the client, with
// the opening data the loaders add (null when there is none).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title, byte[] data)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleOpenScreen(this);
    }
}
