// Stand-in for Fabric Screen Handler API's ExtendedMenuType: a menu type whose client menu is built from opening
// data that the server sends, written and read by the type's codec.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec) {
        super((containerId, inventory) -> {
            throw new UnsupportedOperationException("An extended menu type needs its opening data");
        });
        this.factory = factory;
        this.packetCodec = packetCodec;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, D> getPacketCodec() {
        return packetCodec;
    }

    public T create(int containerId, Inventory inventory, D data) {
        return factory.create(containerId, inventory, data);
    }

    /** Client side: builds the menu from the opening data as the server wrote it. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf openingData) {
        return factory.create(containerId, inventory, packetCodec.decode(openingData));
    }

    /** Server side: writes the opening data of a provider of this type. */
    public void writeOpeningData(RegistryFriendlyByteBuf buf, D data) {
        packetCodec.encode(buf, data);
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}
