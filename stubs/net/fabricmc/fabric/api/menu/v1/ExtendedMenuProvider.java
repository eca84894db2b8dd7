// Stand-in for Fabric Screen Handler API's ExtendedMenuProvider: a menu provider that also gives the opening data
// sent to the client for an ExtendedMenuType.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public interface ExtendedMenuProvider<D> extends MenuProvider {
    D getScreenOpeningData(ServerPlayer player);
}
