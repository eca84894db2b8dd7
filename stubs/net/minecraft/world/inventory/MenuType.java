// Stand-in for Minecraft's MenuType: a registered kind of menu and the factory building its
// client-side instance from a container id and the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** Client side: the menu for an opened screen; plain types ignore the opening data, loaders' types read it. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf openingData) {
        return create(containerId, inventory);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.MENU.getKey(this);
        return id == null ? "MenuType[unregistered]" : id.toString();
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
