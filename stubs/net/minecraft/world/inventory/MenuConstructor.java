// Stand-in for Minecraft's MenuConstructor: builds a menu for a player under a container id.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    /** Null when no menu can be opened. */
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
