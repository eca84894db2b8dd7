/*
 * Keeps a fixed table of named game test bodies with their tick limits and hands it to NeoForge in
 * two steps. registerFunctions puts each body into the vanilla test function registry through the
 * platform layer. onRegisterTests then creates one environment and one test instance per name, and
 * each instance points back at its function by key. Both steps walk the same insertion-ordered
 * maps, so each instance's key must name the pipster id under which its function was registered.
 */
package dev.galranex.pipster.neoforge;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.gametest.PipsterGameTests;
import dev.galranex.pipster.platform.PipsterPlatform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * NeoForge GameTest wiring. The test bodies are registered as built-in test functions
 * (vanilla {@code TEST_FUNCTION} registry) through the platform layer; the
 * {@link RegisterGameTestsEvent} handler then binds each function to a test instance.
 */
public final class PipsterNeoGameTests {
    private PipsterNeoGameTests() {}

    /**
     * TESTS and TICKS share their keys and are only filled together by add, so TICKS.get(name) in
     * onRegisterTests finds a value for every name in TESTS; LinkedHashMap keeps registration in
     * the order listed below.
     */
    private static final Map<String, Consumer<GameTestHelper>> TESTS = new LinkedHashMap<>();
    private static final Map<String, Integer> TICKS = new LinkedHashMap<>();

    // (name → body, max ticks). Registration id == function name.
    static {
        // Each limit becomes the maximum tick count in TestData, e.g. the chest-to-chest test may
        // run up to 300 ticks while data_loaded gets 20.
        add("items_chest_to_chest", PipsterGameTests::itemsChestToChest, 300);
        add("items_t1_bottleneck", PipsterGameTests::itemsT1Bottleneck, 200);
        add("filter_blocks_non_matching", PipsterGameTests::filterBlocksNonMatching, 200);
        add("fluid_cauldron_to_cauldron", PipsterGameTests::fluidCauldronToCauldron, 200);
        add("energy_generator_to_consumer", PipsterGameTests::energyGeneratorToConsumer, 200);
        add("gas_tank_to_tank", PipsterGameTests::gasTankToTank, 200);
        add("gas_into_provider_endpoint", PipsterGameTests::gasIntoProviderEndpoint, 200);
        add("data_loaded", PipsterGameTests::dataLoaded, 20);
        add("buffer_survives_break_and_place", PipsterGameTests::bufferSurvivesBreakAndPlace, 100);
        add("nbt_round_trip", PipsterGameTests::nbtRoundTrip, 50);
        add("tesseract_items", PipsterGameTests::tesseractItems, 200);
        add("wrench_arm_toggle_splits_network", PipsterGameTests::wrenchArmToggleSplitsNetwork, 100);
        add("integration_hooks", PipsterGameTests::integrationHooks, 200);
        add("packet_validation", PipsterGameTests::packetValidation, 100);
        add("unload_reload_keeps_buffers_and_resumes", PipsterGameTests::unloadReloadKeepsBuffersAndResumes, 200);
    }

    /**
     * A repeated name would replace both the body and the limit, leaving a single test under that
     * name.
     */
    private static void add(String name, Consumer<GameTestHelper> fn, int ticks) {
        TESTS.put(name, fn);
        TICKS.put(name, ticks);
    }

    /** Register the {@code pipster:*} test functions through the platform layer. */
    static void registerFunctions(PipsterPlatform p) {
        for (var e : TESTS.entrySet()) {
            var fn = e.getValue();
            // The supplier returns the stored body itself, so the registry entry under this name
            // is exactly the consumer held in TESTS.
            p.register(BuiltInRegistries.TEST_FUNCTION, e.getKey(), () -> fn);
        }
    }

    /** Bind each function to the default test environment. */
    static void onRegisterTests(RegisterGameTestsEvent event) {
        // One pipster:default environment is registered per event and shared by every test
        // instance below.
        Holder<TestEnvironmentDefinition<?>> env =
                event.registerEnvironment(Pipster.id("default"));
        for (String name : TESTS.keySet()) {
            // The instance id and the function key both use Pipster.id(name), which ties each test
            // to the function registered earlier; the structure id is pipster:empty and the tick
            // limit comes from TICKS.
            event.registerTest(Pipster.id(name), new FunctionGameTestInstance(
                    ResourceKey.create(Registries.TEST_FUNCTION, Pipster.id(name)),
                    new TestData(env, Pipster.id("empty"), TICKS.get(name), 0, true)));
        }
    }
}
