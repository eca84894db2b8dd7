// Stand-in for NeoForge's capability plumbing: answers Level.getCapability from the registered
// providers, runs cache invalidation, and registers the handlers NeoForge gives vanilla blocks.
package net.neoforged.neoforge.capabilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.transfer.fluid.CauldronWrapper;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

public final class CapabilityHooks implements Level.CapabilityHook {
    public static final CapabilityHooks INSTANCE = new CapabilityHooks();
    /** Live caches per level and position (weakly held: a dropped cache is forgotten). */
    private static final Map<Level, Map<Long, List<WeakReference<BlockCapabilityCache<?, ?>>>>> CACHES = new WeakHashMap<>();

    private CapabilityHooks() {
    }

    /** NeoForge's own registrations: chests as item handlers, cauldrons as fluid handlers. */
    public static void registerVanilla(RegisterCapabilitiesEvent event) {
        // Only chests and two cauldrons are registered here. NeoForge also gives other vanilla
        // blocks handlers, such as furnaces, hoppers and the lava cauldron.
        event.registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityType.CHEST,
                (chest, side) -> VanillaContainerWrapper.of(chest));
        event.registerBlock(Capabilities.Fluid.BLOCK, (level, pos, state, be, side) -> new CauldronWrapper(level, pos),
                Blocks.CAULDRON, Blocks.WATER_CAULDRON);
    }

    @Override
    public <T, C> T getCapability(Level level, BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(level, pos, null, null, context);
    }

    @Override
    public void invalidate(Level level, BlockPos pos) {
        List<WeakReference<BlockCapabilityCache<?, ?>>> refs;
        synchronized (CACHES) {
            Map<Long, List<WeakReference<BlockCapabilityCache<?, ?>>>> byPos = CACHES.get(level);
            refs = byPos == null ? null : byPos.get(pos.asLong());
            if (refs == null) return;
            refs.removeIf(r -> r.get() == null);
            if (refs.isEmpty()) byPos.remove(pos.asLong());
            refs = new ArrayList<>(refs);
        }
        for (WeakReference<BlockCapabilityCache<?, ?>> ref : refs) {
            BlockCapabilityCache<?, ?> cache = ref.get();
            if (cache != null) cache.invalidate();
        }
    }

    static void track(Level level, BlockPos pos, BlockCapabilityCache<?, ?> cache) {
        synchronized (CACHES) {
            List<WeakReference<BlockCapabilityCache<?, ?>>> refs = CACHES.computeIfAbsent(level, l -> new HashMap<>())
                    .computeIfAbsent(pos.asLong(), p -> new ArrayList<>());
            refs.removeIf(r -> r.get() == null);
            refs.add(new WeakReference<>(cache));
        }
    }
}
