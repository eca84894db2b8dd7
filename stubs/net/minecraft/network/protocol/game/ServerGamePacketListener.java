// Stand-in for Minecraft's ServerGamePacketListener: the server's handler of play packets from a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

public interface ServerGamePacketListener extends PacketListener {

    @Override
    default PacketFlow flow() {
        return PacketFlow.SERVERBOUND;
    }

    /**
     * Empty defaults in this stub; Minecraft's interface leaves these handlers abstract.
     */
    default void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
    }

    default void handleUseItemOn(ServerboundUseItemOnPacket packet) {
    }

    default void handleContainerClick(ServerboundContainerClickPacket packet) {
    }

    default void handleContainerClose(ServerboundContainerClosePacket packet) {
    }
}
