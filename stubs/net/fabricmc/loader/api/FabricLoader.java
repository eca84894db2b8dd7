// Stand-in for Fabric Loader's FabricLoader: which mods are loaded, their entry points, and the game folders.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    /** The instances of every mod's entry points under this key, created once per class. */
    <T> List<T> getEntrypoints(String key, Class<T> type);

    EnvType getEnvironmentType();

    Path getGameDir();

    Path getConfigDir();

    boolean isDevelopmentEnvironment();
}
