// Stand-in for Fabric Loader's implementation: mods from the fabric.mod.json files on the classpath, their entry
// points, Fabric API's server hooks; stand-in APIs of other mods count as loaded when their classes are present.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.impl.base.FabricServerHooks;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");

    /** Always there: the game, the loader, and the Fabric API modules this build provides. */
    private static final Set<String> BUILT_IN = Set.of("java", "minecraft", "fabricloader", "fabric-api",
            "fabric-api-base", "fabric-api-lookup-api-v1", "fabric-command-api-v2", "fabric-events-interaction-v0",
            "fabric-gametest-api-v1", "fabric-lifecycle-events-v1", "fabric-networking-api-v1",
            "fabric-object-builder-api-v1", "fabric-screen-handler-api-v1", "fabric-transfer-api-v1");

    /** Mods present as stand-in APIs (no metadata of their own): id -> a class of their API. */
    private static final Map<String, String> STAND_IN_MODS = Map.of(
            "fabric-permissions-api-v0", "me.lucko.fabric.api.permissions.v0.Permissions",
            "team_reborn_energy", "team.reborn.energy.api.EnergyStorage",
            "jade", "snownee.jade.api.IWailaPlugin",
            "computercraft", "dan200.computercraft.api.ComputerCraftAPI",
            "ftbchunks", "dev.ftb.mods.ftbchunks.api.FTBChunksAPI",
            "ftbteams", "dev.ftb.mods.ftbteams.api.FTBTeamsAPI",
            "ftblibrary", "dev.ftb.mods.ftblibrary.math.ChunkDimPos",
            "openpartiesandclaims", "xaero.pac.common.server.api.OpenPACServerAPI");

    /** Entry classes of stand-in mods (no metadata of their own), run after the mods' own entry points. */
    private static final List<String> STAND_IN_ENTRIES = List.of("snownee.jade.fabric.JadeFabric");

    /** A mod read from its fabric.mod.json. */
    public record ModEntry(String id, String version, Map<String, List<String>> entrypoints) {
    }

    /** An entry point instance with the id of the mod that declared it. */
    public record EntrypointEntry<T>(String modId, T entrypoint) {
    }

    private volatile List<ModEntry> mods;
    private final Map<String, Object> instances = new HashMap<>();
    private final Map<String, Boolean> standInPresent = new HashMap<>();
    private volatile EnvType envType = EnvType.SERVER;
    private boolean booted;

    private FabricLoaderImpl() {
    }

    /**
     * Loads the mods and runs their "main" entry points (and "client" ones on the client), and hooks Fabric API's
     * events into every server. Once per JVM: later calls do nothing and return false.
     */
    public synchronized boolean boot(EnvType env) {
        if (booted) {
            if (env != envType) {
                LOGGER.warn("Fabric already booted as {}, ignoring boot as {}", envType, env);
            }
            return false;
        }
        booted = true;
        envType = env;
        List<ModEntry> found = getMods();
        List<String> names = new ArrayList<>();
        for (ModEntry mod : found) names.add(mod.id() + " " + mod.version());
        LOGGER.info("Loading {} mod(s) for the {}: {}", found.size(), env.name().toLowerCase(), String.join(", ", names));
        FabricServerHooks.install();
        ServerGamePacketListenerImpl.PAYLOAD_HANDLERS.add(ServerNetworkingImpl::receive);
        for (ModInitializer initializer : getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        List<Object> standIns = new ArrayList<>();
        for (String name : STAND_IN_ENTRIES) {
            try {
                standIns.add(instance("stand-in", name));
            } catch (IllegalStateException e) {
                if (!(e.getCause() instanceof ClassNotFoundException)) throw e; // else that mod is not here
            }
        }
        for (Object o : standIns) if (o instanceof ModInitializer m) m.onInitialize();
        // Only "main" and "client" entry points run, while Fabric Loader also runs "preLaunch"
        // ones before the game starts and "server" ones on a dedicated server; this method never
        // runs either key.
        if (env == EnvType.CLIENT) {
            for (ClientModInitializer initializer : getEntrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
            for (Object o : standIns) if (o instanceof ClientModInitializer c) c.onInitializeClient();
        }
        return true;
    }

    public synchronized boolean isBooted() {
        return booted;
    }

    public List<ModEntry> getMods() {
        List<ModEntry> result = mods;
        if (result == null) {
            synchronized (this) {
                if (mods == null) mods = discover();
                result = mods;
            }
        }
        return result;
    }

    @Override
    public boolean isModLoaded(String id) {
        // Fabric Loader answers from the metadata of the mods it actually loaded; here the fixed
        // BUILT_IN ids always count, and an id in STAND_IN_MODS counts when its marker class can
        // be found by the class loader, checked once and cached in standInPresent.
        if (BUILT_IN.contains(id)) return true;
        for (ModEntry mod : getMods()) {
            if (mod.id().equals(id)) return true;
        }
        String marker = STAND_IN_MODS.get(id);
        if (marker == null) return false;
        synchronized (standInPresent) {
            return standInPresent.computeIfAbsent(id, k -> {
                try {
                    Class.forName(marker, false, classLoader());
                    return true;
                } catch (ClassNotFoundException | LinkageError e) {
                    return false;
                }
            });
        }
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (EntrypointEntry<T> entry : getEntrypointEntries(key, type)) result.add(entry.entrypoint());
        return result;
    }

    public <T> List<EntrypointEntry<T>> getEntrypointEntries(String key, Class<T> type) {
        List<EntrypointEntry<T>> result = new ArrayList<>();
        for (ModEntry mod : getMods()) {
            for (String value : mod.entrypoints().getOrDefault(key, List.of())) {
                Object instance = instance(mod.id(), value);
                if (!type.isInstance(instance)) {
                    throw new IllegalStateException("Entry point '" + key + "' of mod " + mod.id() + " (" + value
                            + ") is not a " + type.getName());
                }
                result.add(new EntrypointEntry<>(mod.id(), type.cast(instance)));
            }
        }
        return result;
    }

    @Override
    public EnvType getEnvironmentType() {
        return envType;
    }

    @Override
    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config folder " + dir, e);
        }
        return dir;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** One instance per entry point value, shared by every key that names it. */
    private synchronized Object instance(String modId, String value) {
        Object existing = instances.get(value);
        if (existing != null) return existing;
        Object created;
        try {
            int sep = value.indexOf("::");
            if (sep < 0) {
                Class<?> cls = Class.forName(value, true, classLoader());
                Constructor<?> ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                created = ctor.newInstance();
            } else {
                Class<?> cls = Class.forName(value.substring(0, sep), true, classLoader());
                // Only a static field is looked up after "::", while Fabric Loader's default
                // adapter also accepts a static method name there; here a method name fails with
                // NoSuchFieldException, which surfaces as the IllegalStateException below.
                Field field = cls.getDeclaredField(value.substring(sep + 2));
                if (!Modifier.isStatic(field.getModifiers())) {
                    throw new IllegalStateException("Entry point field " + value + " is not static");
                }
                field.setAccessible(true);
                created = field.get(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entry point " + value + " of mod " + modId, e);
        }
        instances.put(value, created);
        return created;
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FabricLoaderImpl.class.getClassLoader();
    }

    private static List<ModEntry> discover() {
        Map<String, ModEntry> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> urls = classLoader().getResources("fabric.mod.json");
            List<URL> seen = new ArrayList<>();
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (seen.stream().anyMatch(u -> u.toString().equals(url.toString()))) continue;
                seen.add(url);
                ModEntry mod = read(url);
                if (found.putIfAbsent(mod.id(), mod) != null) {
                    LOGGER.warn("Mod {} found twice on the classpath, ignoring {}", mod.id(), url);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan the classpath for fabric.mod.json", e);
        }
        return Collections.unmodifiableList(new ArrayList<>(found.values()));
    }

    private static ModEntry read(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (!json.has("id")) {
            throw new IllegalStateException("fabric.mod.json without an id: " + url);
        }
        String id = json.get("id").getAsString();
        // Fabric Loader rejects a fabric.mod.json without a version; here such a mod loads with
        // version "0".
        String version = json.has("version") ? json.get("version").getAsString() : "0";
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> values = new ArrayList<>();
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    // Object entries are read by their "value" alone; the "adapter" key, which
                    // Fabric Loader uses to pick a language adapter, is ignored, so every entry is
                    // created by plain reflection in instance.
                    values.add(v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString());
                }
                entrypoints.put(e.getKey(), List.copyOf(values));
            }
        }
        return new ModEntry(id, version, Collections.unmodifiableMap(entrypoints));
    }
}
