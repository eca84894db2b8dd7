/*
 * Registers all mod items through one helper that also appends each supplier to a shared list,
 * which the creative tab later displays. Conduit block items come first, looping over kinds and
 * then tiers and reusing the block names, so each item id matches its block id. Tesseract items,
 * the wrench, cards, crafting materials and upgrade bolts follow. Init reads the conduit and
 * tesseract block suppliers, so PipsterBlocks.init must run before it.
 */
package dev.galranex.pipster.registry;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.core.filter.CardTier;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.item.ConduitBlockItem;
import dev.galranex.pipster.item.ConduitWrenchItem;
import dev.galranex.pipster.item.FilterCardItem;
import dev.galranex.pipster.item.RuleCardItem;
import dev.galranex.pipster.item.TesseractBlockItem;
import dev.galranex.pipster.item.UpgradeBoltItem;
import dev.galranex.pipster.platform.PipsterPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Registers the conduit block items (one per kind×tier conduit block — 20), the tesseract block
 * items, the wrench, filter and rule cards, crafting materials and upgrade bolts. The creative tab
 * is assembled in {@link PipsterRegistry} from {@link #ALL}.
 */
public final class PipsterItems {

    /** All registered items, in registration order — the creative tab fills from this. */
    public static final List<Supplier<? extends Item>> ALL = new ArrayList<>();

    /**
     * These suppliers are null until init assigns them the values returned by reg.
     */
    public static Supplier<ConduitWrenchItem> WRENCH;
    public static Supplier<FilterCardItem> BASIC_FILTER;
    public static Supplier<FilterCardItem> ADVANCED_FILTER;
    public static Supplier<FilterCardItem> PRECISION_FILTER;
    public static Supplier<RuleCardItem> RULE_CARD;

    // Crafting materials.
    public static Supplier<Item> COPPER_SLEEVE;
    public static Supplier<Item> GASKET;
    public static Supplier<Item> CONDUCTOR_CORE;
    public static Supplier<Item> INSULATION;
    public static Supplier<Item> PORT_RING;
    public static Supplier<Item> REINFORCEMENT;
    public static Supplier<Item> PRECISION_CORE;
    public static Supplier<Item> RESONANCE_CORE;
    public static Supplier<Item> QUANTUM_CORE;
    // Upgrade bolts, one per tier from T2 to T5.
    public static Supplier<UpgradeBoltItem> REINFORCEMENT_BOLT;
    public static Supplier<UpgradeBoltItem> PRECISION_BOLT;
    public static Supplier<UpgradeBoltItem> RESONANCE_BOLT;
    public static Supplier<UpgradeBoltItem> QUANTUM_BOLT;

    private PipsterItems() {}

    /**
     * Every item here is built from these properties, which attach the item's registry id under
     * the mod namespace; each call below passes the same name as its reg call.
     */
    public static Item.Properties props(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Pipster.id(name)));
    }

    /** Block-item props with the block description-id prefix (like a vanilla BlockItem). */
    static Item.Properties blockProps(String name) {
        // The block description prefix makes the item take its translation key from the block
        // rather than from the item.
        return props(name).useBlockDescriptionPrefix();
    }

    /**
     * Registers the factory and appends the returned supplier to ALL, so ALL follows call order; a
     * second init call would add every item again.
     */
    private static <T extends Item> Supplier<T> reg(PipsterPlatform p, String name, Supplier<T> f) {
        Supplier<T> s = p.register(BuiltInRegistries.ITEM, name, f);
        ALL.add(s);
        return s;
    }

    static void init(PipsterPlatform p) {
        // 20 conduit block items — one per kind×tier — with the same names as the blocks.
        for (ResourceKind kind : ResourceKind.values()) {
            for (Tier tier : Tier.values()) {
                // The block supplier is read from the conduit array here, outside the lambda, so
                // the array must already be filled; a null here would only fail later, when the
                // item factory calls get().
                Supplier<ConduitBlock> block = PipsterBlocks.conduit(kind, tier);
                reg(p, PipsterBlocks.conduitName(kind, tier),
                        () -> new ConduitBlockItem(block.get(), blockProps(PipsterBlocks.conduitName(kind, tier))));
            }
        }
        // Tesseract items wrap the already registered tesseract blocks, with the quantum one set
        // one rarity step above the resonant one.
        reg(p, "resonant_tesseract",
                () -> new TesseractBlockItem(PipsterBlocks.RESONANT_TESSERACT.get(), blockProps("resonant_tesseract").rarity(Rarity.UNCOMMON)));
        reg(p, "quantum_tesseract",
                () -> new TesseractBlockItem(PipsterBlocks.QUANTUM_TESSERACT.get(), blockProps("quantum_tesseract").rarity(Rarity.RARE)));

        // From here on, each field keeps the supplier that reg returns; the three filter cards
        // differ only in their CardTier and in the precision card's rarity.
        WRENCH = reg(p, "conduit_wrench", () -> new ConduitWrenchItem(props("conduit_wrench")));
        BASIC_FILTER = reg(p, "basic_filter_card", () -> new FilterCardItem(CardTier.BASIC, props("basic_filter_card")));
        ADVANCED_FILTER = reg(p, "advanced_filter_card", () -> new FilterCardItem(CardTier.ADVANCED, props("advanced_filter_card")));
        PRECISION_FILTER = reg(p, "precision_filter_card", () -> new FilterCardItem(CardTier.PRECISION, props("precision_filter_card").rarity(Rarity.UNCOMMON)));
        RULE_CARD = reg(p, "rule_card", () -> new RuleCardItem(props("rule_card")));

        // Crafting materials are plain Item instances with no extra behaviour; only the resonance
        // and quantum cores set a rarity.
        COPPER_SLEEVE = reg(p, "copper_sleeve", () -> new Item(props("copper_sleeve")));
        GASKET = reg(p, "gasket", () -> new Item(props("gasket")));
        CONDUCTOR_CORE = reg(p, "conductor_core", () -> new Item(props("conductor_core")));
        INSULATION = reg(p, "insulation", () -> new Item(props("insulation")));
        PORT_RING = reg(p, "port_ring", () -> new Item(props("port_ring")));
        REINFORCEMENT = reg(p, "reinforcement", () -> new Item(props("reinforcement")));
        PRECISION_CORE = reg(p, "precision_core", () -> new Item(props("precision_core")));
        RESONANCE_CORE = reg(p, "resonance_core", () -> new Item(props("resonance_core").rarity(Rarity.UNCOMMON)));
        QUANTUM_CORE = reg(p, "quantum_core", () -> new Item(props("quantum_core").rarity(Rarity.RARE)));
        // Upgrade bolts take tiers T2 to T5 in order, and no bolt is built for T1.
        REINFORCEMENT_BOLT = reg(p, "reinforcement_bolt", () -> new UpgradeBoltItem(Tier.T2, props("reinforcement_bolt")));
        PRECISION_BOLT = reg(p, "precision_bolt", () -> new UpgradeBoltItem(Tier.T3, props("precision_bolt")));
        RESONANCE_BOLT = reg(p, "resonance_bolt", () -> new UpgradeBoltItem(Tier.T4, props("resonance_bolt")));
        QUANTUM_BOLT = reg(p, "quantum_bolt", () -> new UpgradeBoltItem(Tier.T5, props("quantum_bolt")));
    }
}
