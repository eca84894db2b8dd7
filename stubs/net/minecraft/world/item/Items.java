// Stand-in for Minecraft's Items: the vanilla items named here, registered under minecraft ids
// (block items wrap H3's Blocks).
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers each item under the minecraft namespace as the class loads, with block entries as
 * block items that use block translation keys.
 */
public final class Items {
    /**
     * Air is a BlockItem in this stub, while the game registers it as an AirItem.
     */
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item CAULDRON = block("cauldron", Blocks.CAULDRON);
    public static final Item LODESTONE = block("lodestone", Blocks.LODESTONE);
    public static final Item REDSTONE_BLOCK = block("redstone_block", Blocks.REDSTONE_BLOCK);
    /**
     * A plain common item here, whereas in the game the barrier is a block item with epic rarity.
     */
    public static final Item BARRIER = item("barrier", Item::new, new Item.Properties());
    public static final Item BUCKET = item("bucket", p -> new BucketItem(Fluids.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = item("water_bucket", p -> new BucketItem(Fluids.WATER, p), new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = item("lava_bucket", p -> new BucketItem(Fluids.LAVA, p), new Item.Properties().stacksTo(1));
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item REDSTONE = item("redstone");
    public static final Item ENDER_PEARL = item("ender_pearl", Item::new, new Item.Properties().stacksTo(16));
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item PAPER = item("paper");
    /** A block item in the real game; the stand-in level has no wool block, so a plain item here. */
    public static final Item WHITE_WOOL = item("white_wool");

    private Items() {
    }

    private static Item block(String name, Block block) {
        return item(name, p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item item(String name) {
        return item(name, Item::new, new Item.Properties());
    }

    private static Item item(String name, Function<Item.Properties, Item> factory, Item.Properties props) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = factory.apply(props.setId(ResourceKey.create(Registries.ITEM, id)));
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
