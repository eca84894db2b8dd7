// Stand-in for NeoForge's BlockCapabilityCache: remembers a capability lookup at one position
// and side until the level invalidates capabilities there, then tells its listener.
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable listener;
    private boolean cacheValid;
    private T cached;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable listener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos;
        this.context = context;
        this.isValid = isValid;
        this.listener = listener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level,
            BlockPos pos, C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos, context, isValid,
                invalidationListener);
        CapabilityHooks.track(level, pos, cache);
        return cache;
    }

    @Nullable
    public T getCapability() {
        if (!isValid.getAsBoolean()) return null;
        if (!cacheValid) {
            cached = level.getCapability(capability, pos, context);
            cacheValid = true;
        }
        return cached;
    }

    /** Called by the level's invalidation of this position. */
    void invalidate() {
        cacheValid = false;
        cached = null;
        if (isValid.getAsBoolean()) listener.run();
    }
}
