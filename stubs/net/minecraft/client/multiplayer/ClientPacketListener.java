// Stand-in for Minecraft's ClientPacketListener: the client's end of the play connection; sends
// packets to the server and handles what it sends back (screens, menu slots, mod payloads).
package net.minecraft.client.multiplayer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientPacketListener");

    private final Minecraft minecraft;
    private final Connection connection;
    /**
     * Built from the built-in registries only. The game's listener instead uses the registries the
     * server sends while connecting, so any data-driven entries the server adds are missing here.
     */
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.fromBuiltIn();

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.setListener(this);
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        for (Minecraft.Listener l : Minecraft.LISTENERS) {
            if (l.handlePayload(minecraft, packet.payload())) return;
        }
        LOGGER.warn("Unknown custom payload {}", packet.payload().type().id());
    }

    /**
     * Handlers here run on whichever thread delivers the packet. The game's handlers first
     * reschedule themselves onto the client thread.
     */
    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        RegistryFriendlyByteBuf data = packet.data() == null ? null
                : new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.data()), registryAccess);
        MenuScreens.create(packet.type(), minecraft, packet.containerId(), packet.title(), data);
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = openMenu(packet.containerId());
        if (menu != null) {
            menu.initializeContents(packet.stateId(), packet.items().stream().map(ItemStack::copy).toList(), packet.carried().copy());
        }
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu menu = openMenu(packet.containerId());
        if (menu == null) return;
        if (packet.slot() == ClientboundContainerSetSlotPacket.CARRIED_SLOT) {
            menu.setCarried(packet.item().copy());
        } else {
            menu.setItem(packet.slot(), packet.stateId(), packet.item().copy());
        }
    }

    @Override
    public void handleContainerClose(ClientboundContainerClosePacket packet) {
        // A close whose id does not match the open menu is ignored. The game's handler closes the
        // open container whatever the id.
        if (openMenu(packet.containerId()) != null) minecraft.player.clientSideCloseContainer();
    }

    private AbstractContainerMenu openMenu(int containerId) {
        AbstractContainerMenu menu = minecraft.player == null ? null : minecraft.player.containerMenu;
        return menu != null && menu.containerId == containerId ? menu : null;
    }
}
