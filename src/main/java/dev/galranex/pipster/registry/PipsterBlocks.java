package dev.galranex.pipster.registry;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.block.TesseractBlock;
import dev.galranex.pipster.compat.McCompat;
import dev.galranex.pipster.core.tier.Tier;
import dev.galranex.pipster.platform.PipsterPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Registers blocks: the 4-kind × 5-tier conduit matrix (20 blocks) and the two tesseract
 * blocks. Conduits are indexed by {@link #conduit(ResourceKind, Tier)}. Also exposes the shared
 * {@link #props(String)} factory.
 */
public final class PipsterBlocks {

    /** {@code [kind ordinal][tier ordinal]}; populated in {@link #init}. */
    @SuppressWarnings("unchecked")
    private static final Supplier<ConduitBlock>[][] CONDUITS =
            (Supplier<ConduitBlock>[][]) new Supplier[4][5];

    public static Supplier<TesseractBlock> RESONANT_TESSERACT; // T4
    public static Supplier<TesseractBlock> QUANTUM_TESSERACT;  // T5

    private PipsterBlocks() {}

    /**
     * Serialized name for a kind×tier conduit. Energy uses the {@code energy_cable_t<n>} form;
     * every other kind follows {@code <kind>_pipe_t<n>}.
     */
    public static String conduitName(ResourceKind kind, Tier tier) {
        // With kind ENERGY and a tier whose level is 3, this gives "energy_cable_t3". The result
        // is both the registry name and the id passed to props, so it must not change for existing
        // worlds.
        String base = kind == ResourceKind.ENERGY ? "energy_cable_t" : kind.serializedName() + "_pipe_t";
        return base + tier.level();
    }

    /** The conduit block for a kind×tier. */
    public static Supplier<ConduitBlock> conduit(ResourceKind kind, Tier tier) {
        // Returns null until init has filled the slot. Indexing by ordinal relies on the array
        // being exactly 4 kinds by 5 tiers.
        return CONDUITS[kind.ordinal()][tier.ordinal()];
    }

    /** Every conduit block across all kinds and tiers, ordered by kind, then tier. */
    public static List<Supplier<ConduitBlock>> allConduits() {
        // List.of rejects null elements, so calling this before init throws a NullPointerException
        // instead of returning a partial list.
        List<Supplier<ConduitBlock>> out = new ArrayList<>(20);
        for (Supplier<ConduitBlock>[] row : CONDUITS) {
            out.addAll(List.of(row));
        }
        return out;
    }

    static void init(PipsterPlatform p) {
        // The array is fixed at 4×5. A fifth kind or a sixth tier makes this loop throw
        // ArrayIndexOutOfBoundsException.
        for (ResourceKind kind : ResourceKind.values()) {
            for (Tier tier : Tier.values()) {
                // The lambda computes conduitName again for props, and the id set there has to
                // equal the name registered here.
                CONDUITS[kind.ordinal()][tier.ordinal()] = p.register(BuiltInRegistries.BLOCK, conduitName(kind, tier),
                        () -> new ConduitBlock(kind, tier, props(conduitName(kind, tier))
                                .mapColor(color(tier))
                                .strength(1.2f, 6.0f)
                                // Energy cables sound like wool; all pipes sound like copper.
                                .sound(kind == ResourceKind.ENERGY ? SoundType.WOOL : SoundType.COPPER)
                                .noOcclusion()
                                .dynamicShape()
                                .pushReaction(McCompat.PUSH_IMMOVABLE)));
            }
        }

        // Tesseracts exist only at T4 and T5. Neither can be pushed by pistons, and the quantum
        // one has a blast resistance of 1200.
        RESONANT_TESSERACT = p.register(BuiltInRegistries.BLOCK, "resonant_tesseract",
                () -> new TesseractBlock(Tier.T4, props("resonant_tesseract")
                        .mapColor(MapColor.COLOR_PURPLE).strength(4.0f, 12.0f).sound(SoundType.AMETHYST)
                        .pushReaction(McCompat.PUSH_IMMOVABLE)));
        QUANTUM_TESSERACT = p.register(BuiltInRegistries.BLOCK, "quantum_tesseract",
                () -> new TesseractBlock(Tier.T5, props("quantum_tesseract")
                        .mapColor(MapColor.COLOR_CYAN).strength(5.0f, 1200.0f).sound(SoundType.NETHERITE_BLOCK)
                        .pushReaction(McCompat.PUSH_IMMOVABLE)));
    }

    /** Block {@link net.minecraft.world.level.block.state.BlockBehaviour.Properties} with our id set. */
    public static BlockBehaviour.Properties props(String name) {
        // Only the id is set here, and callers chain the other properties. The name must equal the
        // one the block is registered under.
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Pipster.id(name)));
    }

    /** Per-tier map color for the conduit. */
    private static MapColor color(Tier t) {
        // This switch has no default, so adding a Tier constant stops compilation here until it is
        // given a color.
        return switch (t) {
            case T1 -> MapColor.COLOR_ORANGE;
            case T2 -> MapColor.METAL;
            case T3 -> MapColor.GOLD;
            case T4 -> MapColor.COLOR_PURPLE;
            case T5 -> MapColor.COLOR_BLACK;
        };
    }
}
