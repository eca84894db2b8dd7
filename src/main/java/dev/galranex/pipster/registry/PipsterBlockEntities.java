/*
 * Registers the two block-entity types through the platform adapter and publishes them in static
 * suppliers. The lists of valid blocks are read inside the factory lambdas. Both types therefore
 * depend on the block suppliers that PipsterBlocks.init has already filled.
 */
package dev.galranex.pipster.registry;

import dev.galranex.pipster.block.ConduitBlock;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.platform.PipsterPlatform;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Registers the conduit and tesseract block-entity types. */
public final class PipsterBlockEntities {

    /**
     * Null until init runs, so callers must not read these earlier.
     */
    public static Supplier<BlockEntityType<ConduitBlockEntity>> CONDUIT;
    public static Supplier<BlockEntityType<TesseractBlockEntity>> TESSERACT;

    private PipsterBlockEntities() {}

    static void init(PipsterPlatform p) {
        // The conduit BE is valid on all 20 kind×tier blocks. `allConduits()` is populated by
        // PipsterBlocks.init, which runs earlier in PipsterRegistry.init.
        CONDUIT = p.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "conduit",
                () -> p.blockEntityType(
                        ConduitBlockEntity::new,
                        PipsterBlocks.allConduits().stream().map(Supplier::get).toArray(ConduitBlock[]::new)));

        // One tesseract block-entity type serves both the resonant and the quantum tesseract
        // blocks.
        TESSERACT = p.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "tesseract",
                () -> p.blockEntityType(TesseractBlockEntity::new, PipsterBlocks.RESONANT_TESSERACT.get(), PipsterBlocks.QUANTUM_TESSERACT.get()));
    }
}
