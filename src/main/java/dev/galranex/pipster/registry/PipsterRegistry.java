package dev.galranex.pipster.registry;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.testcontent.TestContent;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * The single registry entry point for the common module. Loader entry points call
 * {@link #init(PipsterPlatform)} on their own registry lifecycle.
 *
 * <p>Holds the creative tab (which must be built after items register). Component types, blocks,
 * items, and block entities populate alongside it.
 */
public final class PipsterRegistry {

    /** The single mod creative tab, listing every registered item (including conduit block items). */
    public static Supplier<CreativeModeTab> TAB;

    private PipsterRegistry() {}

    /**
     * Hands the platform adapter to each content registry in dependency order —
     * {@code PipsterComponents} before any item that uses a component — then builds the creative
     * tab.
     */
    public static void init(PipsterPlatform p) {
        PipsterComponents.init(p);  // before PipsterItems — items may use the component types
        PipsterBlocks.init(p);      // before PipsterItems — conduit block items wrap the registered blocks
        PipsterItems.init(p);       // before the tab fills from its ALL list
        PipsterBlockEntities.init(p); // after blocks — binds to the registered block suppliers
        PipsterMenus.init(p);
        PipsterRecipes.init(p);
        // Runs after every content class, so it may refer to any of their suppliers.
        TestContent.init(p);

        // Both the icon and the item list are lambdas, so ALL and the conduit supplier are read
        // only when they run, after registration. The icon stack is built from the block, which
        // works because PipsterItems registers a block item for it.
        TAB = p.register(BuiltInRegistries.CREATIVE_MODE_TAB, "main",
                () -> p.displayItems(
                        CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                                .title(Component.translatable("itemGroup.pipster"))
                                .icon(() -> new ItemStack(PipsterBlocks.conduit(ResourceKind.ITEM, Tier.T3).get())),
                        () -> PipsterItems.ALL.stream().map(s -> new ItemStack(s.get())).toList())
                        .build());
    }
}
