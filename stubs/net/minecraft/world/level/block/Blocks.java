// Stand-in for Minecraft's Blocks: the vanilla blocks used here, registered under minecraft ids.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers a small subset of vanilla blocks, most as plain Block instances with trimmed
 * properties.
 */
public final class Blocks {
    public static final Block AIR = register("air", p -> new Block(p) {
        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return Shapes.empty();
        }
    }, BlockBehaviour.Properties.of().air().noLootTable());
    /**
     * None of these properties set requiresCorrectToolForDrops, which vanilla stone, cobblestone,
     * cauldron and lodestone all set, so any tool rolls their loot here.
     */
    public static final Block STONE = register("stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COBBLESTONE = register("cobblestone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WATER).strength(100.0F).noLootTable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(100.0F).noLootTable());
    public static final Block CHEST = register("chest", ChestBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD));
    /**
     * A plain Block here, whereas vanilla's cauldron is a CauldronBlock that fills from buckets
     * and rain.
     */
    public static final Block CAULDRON = register("cauldron", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion());
    public static final Block WATER_CAULDRON = register("water_cauldron", LayeredCauldronBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F).noOcclusion());
    public static final Block LODESTONE = register("lodestone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(3.5F).sound(SoundType.LODESTONE));
    /** A full-strength redstone signal source on every side. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", p -> new Block(p) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
            return 15;
        }
    }, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).strength(5.0F, 6.0F).sound(SoundType.METAL));

    private Blocks() {}

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties props) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = factory.apply(props.setId(ResourceKey.create(Registries.BLOCK, id)));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
