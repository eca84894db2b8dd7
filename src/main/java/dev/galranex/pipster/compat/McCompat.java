package dev.galranex.pipster.compat;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Wraps the few Minecraft APIs whose names or types differ between versions, so the rest of
 * the mod refers to them in one place.
 */
public final class McCompat {

    /** The immovable push reaction, under whichever name this version uses. */
    public static final PushReaction PUSH_IMMOVABLE = PushReaction.BLOCK;

    private McCompat() {
    }

    /** Reads an optional loot parameter; null when it is absent. */
    public static <T> T lootParam(LootContext ctx, ContextKey<T> param) {
        // Callers must null-check the result, since an absent parameter gives null rather than an
        // error.
        return ctx.getOptional(param);
    }
}
