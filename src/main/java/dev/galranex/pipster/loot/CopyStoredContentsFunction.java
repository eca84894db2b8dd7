/*
 * Copies a conduit or tesseract block entity's stored contents onto the item it drops. apply reads
 * the block entity from the loot context and asks a ConduitBlockEntity or TesseractBlockEntity for
 * its stored-contents component. It then sets that component on the stack as STORED_CONTENTS. The
 * same stack is returned in every case.
 */
package dev.galranex.pipster.loot;

import com.mojang.serialization.MapCodec;

import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.compat.McCompat;
import dev.galranex.pipster.registry.PipsterComponents;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Loot function that copies a conduit/tesseract block entity's
 * {@link PipsterComponents.StoredContents} component onto the dropped stack.
 */
public final class CopyStoredContentsFunction implements LootItemFunction {

    public static final CopyStoredContentsFunction INSTANCE = new CopyStoredContentsFunction();

    /**
     * Unit codec: it writes no fields and always decodes to INSTANCE, which works because the
     * function holds no state.
     */
    public static final MapCodec<CopyStoredContentsFunction> CODEC =
        MapCodec.unit(INSTANCE);

    private CopyStoredContentsFunction() {}

    @Override
    public MapCodec<? extends LootItemFunction> codec() {
        return CODEC;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext ctx) {
        BlockEntity be = McCompat.lootParam(ctx, LootContextParams.BLOCK_ENTITY);
        PipsterComponents.StoredContents sc = null;
        if (be instanceof ConduitBlockEntity c) {
            sc = c.storedContentsComponent();
        } else if (be instanceof TesseractBlockEntity t) {
            sc = t.storedContentsComponent();
        }
        // If the block entity is missing, of another type, or returns null, the stack is returned
        // without being touched.
        if (sc != null) {
            stack.set(PipsterComponents.STORED_CONTENTS.get(), sc);
        }
        return stack;
    }
}
