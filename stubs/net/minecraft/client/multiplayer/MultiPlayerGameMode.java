// Stand-in for Minecraft's MultiPlayerGameMode: the player's actions sent to the server, which
// decides their outcome.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Uses the item in the hand on the block hit (a right click). */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        connection.send(new ServerboundUseItemOnPacket(hand, hit));
        return InteractionResult.SUCCESS;
    }

    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        connection.send(new ServerboundContainerClickPacket(containerId, slot, button, type));
    }
}
