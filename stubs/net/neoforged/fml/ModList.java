// Stand-in for FML's ModList: which mods are loaded -- the mod ids of the neoforge.mods.toml
// files on the classpath, plus the game, NeoForge and the other mods whose stand-in APIs are present.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ModList {
    /** Mods without a mods.toml here: id -> a class their API always has. */
    private static final Map<String, String> MARKERS = Map.of(
            "computercraft", "dan200.computercraft.api.ComputerCraftAPI",
            "jade", "snownee.jade.api.IWailaPlugin",
            "ftblibrary", "dev.ftb.mods.ftblibrary.math.ChunkDimPos",
            "ftbteams", "dev.ftb.mods.ftbteams.api.FTBTeamsAPI",
            "ftbchunks", "dev.ftb.mods.ftbchunks.api.FTBChunksAPI",
            "openpartiesandclaims", "xaero.pac.common.server.api.OpenPACServerAPI");
    private static ModList instance;

    private final Set<String> ids = new LinkedHashSet<>();

    private ModList(Set<String> tomlIds) {
        ids.add("minecraft");
        ids.add("neoforge");
        ids.addAll(tomlIds);
        ClassLoader loader = ModList.class.getClassLoader();
        MARKERS.forEach((id, marker) -> {
            try {
                Class.forName(marker, false, loader);
                ids.add(id);
            } catch (ClassNotFoundException | LinkageError absent) {
                // that mod is not here
            }
        });
    }

    /** Built by the loader once it has read the mods.toml files. */
    public static synchronized ModList init(Set<String> tomlIds) {
        if (instance == null) instance = new ModList(tomlIds);
        return instance;
    }

    public static synchronized ModList get() {
        if (instance == null) throw new IllegalStateException("ModList is not built yet: FML has not started");
        return instance;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }
}
