// Stand-in for Minecraft's ClientGamePacketListener: the client's handler of play packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public interface ClientGamePacketListener extends PacketListener {

    @Override
    default PacketFlow flow() {
        return PacketFlow.CLIENTBOUND;
    }

    /**
     * These handlers do nothing by default in this stub, whereas Minecraft's listener declares
     * them abstract.
     */
    default void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
    }

    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
    }

    default void handleOpenScreen(ClientboundOpenScreenPacket packet) {
    }

    default void handleContainerContent(ClientboundContainerSetContentPacket packet) {
    }

    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
    }

    default void handleContainerClose(ClientboundContainerClosePacket packet) {
    }
}
