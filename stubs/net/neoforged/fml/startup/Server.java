// Stand-in for FML's dedicated server entry: loads the mods found by their neoforge.mods.toml,
// hooks NeoForge into the game, runs the server or (-Dneoforge.gameTestServer=true) the game tests.
package net.neoforged.fml.startup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.ModScanner;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * boot(): each @Mod class is constructed with its own mod bus, @EventBusSubscriber classes of this
 * side are registered, the mod bus events are posted (registries, game tests, capabilities,
 * payloads, common setup), Level.CAPABILITIES is set and the server listener added. Game tests
 * exit 1 when one fails.
 */
public final class Server {
    /** The side booted: a dedicated server, or a client (fml.startup.Client). */
    private static Dist dist = Dist.DEDICATED_SERVER;
    private static final Logger LOGGER = LoggerFactory.getLogger("FML");
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<Identifier, GameTestInstance> GAME_TESTS = new LinkedHashMap<>();
    private static boolean booted;

    private Server() {
    }

    public static void main(String[] args) {
        boot();
        if (Boolean.getBoolean("neoforge.gameTestServer")) {
            int failed;
            try {
                MinecraftServer server = new MinecraftServer(Files.createTempDirectory("neoforge-gametest"));
                failed = runGameTests(server);
                server.stopServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.exit(failed > 0 ? 1 : 0);
        }
        net.minecraft.server.Main.main(args);
    }

    /** Loads the mods for a dedicated server and hooks NeoForge into the game; later calls do nothing. */
    public static void boot() {
        boot(Dist.DEDICATED_SERVER);
    }

    /** Loads the mods for this side (its @EventBusSubscriber classes only); false when already booted. */
    public static synchronized boolean boot(Dist side) {
        if (booted) return false;
        booted = true;
        dist = side;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Server.class.getClassLoader();
        List<ModScanner.ModFile> files = ModScanner.scan(loader);
        Set<String> ids = new LinkedHashSet<>();
        files.forEach(f -> ids.addAll(f.modIds()));
        ModList.init(ids);
        LOGGER.info("Loading {} mod(s): {}", ids.size(), ids);

        for (ModScanner.ModFile file : files) {
            for (String modId : file.modIds()) {
                IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                MOD_BUSES.put(modId, bus);
                String modClass = file.modClasses().get(modId);
                if (modClass != null) construct(load(modClass, loader), new ModContainer(modId, bus));
            }
            for (ModScanner.Subscriber s : file.subscribers()) {
                String owner = s.modId().isEmpty() && file.modIds().size() == 1 ? file.modIds().get(0) : s.modId();
                if (s.sides().contains(dist) && MOD_BUSES.containsKey(owner)) {
                    subscribe(load(s.className(), loader), MOD_BUSES.get(owner));
                }
            }
        }

        for (Registry<?> registry : registrationOrder()) postModBus(new RegisterEvent(registry));
        RegisterGameTestsEvent tests = postModBus(new RegisterGameTestsEvent());
        GAME_TESTS.putAll(tests.getTests());
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        CapabilityHooks.registerVanilla(capabilities);
        postModBus(capabilities);
        postModBus(new RegisterPayloadHandlersEvent());
        postModBus(new FMLCommonSetupEvent());
        initStandIn("snownee.jade.neoforge.JadeNeoForge", dist, loader);

        Level.CAPABILITIES = CapabilityHooks.INSTANCE;
        MinecraftServer.LISTENERS.add(new ServerLifecycleHooks());
        ServerGamePacketListenerImpl.PAYLOAD_HANDLERS.add(NetworkRegistry::receiveServerbound);
        return true;
    }

    /** A stand-in mod without a mods.toml (e.g. Jade): its static init(Dist), when its class is present. */
    private static void initStandIn(String entry, Dist dist, ClassLoader loader) {
        Class<?> type;
        try {
            type = Class.forName(entry, true, loader);
        } catch (ClassNotFoundException absent) {
            return;
        }
        try {
            type.getMethod("init", Dist.class).invoke(null, dist);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(entry + " failed to start", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs every registered game test on the server (started if needed); returns the failure count. */
    public static int runGameTests(MinecraftServer server) {
        List<GameTestRunner.Case> cases = new ArrayList<>();
        GAME_TESTS.forEach((id, test) -> cases.add(new GameTestRunner.Case(id.toString(), test.maxTicks(), test::run)));
        return GameTestRunner.runAll(server, cases);
    }

    public static <E extends Event> E postModBus(E event) {
        MOD_BUSES.values().forEach(bus -> bus.post(event));
        return event;
    }

    /** Registries that others build on go first; the rest follow in the game's order. */
    private static List<Registry<?>> registrationOrder() {
        List<ResourceKey<?>> first = List.of(Registries.DATA_COMPONENT_TYPE, Registries.FLUID, Registries.BLOCK,
                Registries.ITEM, Registries.BLOCK_ENTITY_TYPE);
        List<Registry<?>> order = new ArrayList<>();
        for (ResourceKey<?> key : first) {
            for (Registry<?> r : BuiltInRegistries.REGISTRY) if (r.key().equals(key)) order.add(r);
        }
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!order.contains(r)) order.add(r);
        return order;
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + name, e);
        }
    }

    /** Calls the constructor whose parameters FML can supply (mod bus, container, dist), the widest one. */
    private static void construct(Class<?> modClass, ModContainer container) {
        Constructor<?> chosen = null;
        // Picks the widest constructor, private ones included, whose parameters are all a mod bus,
        // container or Dist. FML's mod container instead requires exactly one public constructor
        // and fails on any parameter it cannot supply.
        for (Constructor<?> c : modClass.getDeclaredConstructors()) {
            boolean supplied = true;
            for (Class<?> p : c.getParameterTypes()) {
                supplied &= p == IEventBus.class || p == ModContainer.class || p == Dist.class;
            }
            if (supplied && (chosen == null || c.getParameterCount() > chosen.getParameterCount())) chosen = c;
        }
        if (chosen == null) throw new IllegalStateException(modClass + " has no constructor FML can call");
        Object[] args = new Object[chosen.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = chosen.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container : dist;
        }
        try {
            chosen.setAccessible(true);
            chosen.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
    }

    /** Static @SubscribeEvent methods: mod bus events on the mod bus, the rest on NeoForge.EVENT_BUS. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, IEventBus modBus) {
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + m + " must be static with one Event parameter");
            }
            Class<Event> eventType = (Class<Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            MethodHandle handle;
            try {
                m.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(m);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Consumer<Event> listener = event -> {
                try {
                    handle.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            };
            bus.addListener(sub.priority(), sub.receiveCanceled(), eventType, listener);
        }
    }
}
