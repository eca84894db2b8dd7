// Stand-in for Minecraft's LevelReader: a BlockGetter that knows its side and registries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    boolean isLoaded(BlockPos pos);
}
