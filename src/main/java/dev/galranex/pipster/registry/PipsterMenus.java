/*
 * Registers the two menu types through the platform adapter, each paired with the codec for the
 * extra data it is opened with: port menus take OpenData, and tesseract menus take only a block
 * position.
 */
package dev.galranex.pipster.registry;

import dev.galranex.pipster.menu.PortMenu;
import dev.galranex.pipster.menu.TesseractMenu;
import dev.galranex.pipster.platform.PipsterPlatform;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;

/** Registers the menu types. */
public final class PipsterMenus {

    /**
     * Null until init runs.
     */
    public static Supplier<MenuType<PortMenu>> PORT;
    public static Supplier<MenuType<TesseractMenu>> TESSERACT;

    private PipsterMenus() {}

    static void init(PipsterPlatform p) {
        PORT = p.register(BuiltInRegistries.MENU, "port",
                () -> p.menuType(PortMenu::new, PortMenu.OpenData.CODEC));
        TESSERACT = p.register(BuiltInRegistries.MENU, "tesseract",
                () -> p.menuType(TesseractMenu::new, BlockPos.STREAM_CODEC));
    }
}
