/*
 * Exposes the shared game test bodies to Fabric's game test runner, one annotated instance method
 * per test. Each method forwards its helper unchanged, and each annotation's maxTicks is how long
 * that test may run before the runner fails it.
 */
package dev.galranex.pipster.fabric;

import dev.galranex.pipster.gametest.PipsterGameTests;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;

/**
 * Fabric registration shim over the shared {@link PipsterGameTests} bodies, all using the
 * pipster:empty structure.
 */
public final class PipsterFabricGameTests {

    /**
     * Gets the longest limit here, 300 ticks.
     */
    @GameTest(structure = "pipster:empty", maxTicks = 300)
    public void itemsChestToChest(GameTestHelper helper) {
        // Setup and assertions live entirely in the shared body; only the helper is passed on.
        PipsterGameTests.itemsChestToChest(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void itemsT1Bottleneck(GameTestHelper helper) {
        PipsterGameTests.itemsT1Bottleneck(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void filterBlocksNonMatching(GameTestHelper helper) {
        PipsterGameTests.filterBlocksNonMatching(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void fluidCauldronToCauldron(GameTestHelper helper) {
        PipsterGameTests.fluidCauldronToCauldron(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void energyGeneratorToConsumer(GameTestHelper helper) {
        PipsterGameTests.energyGeneratorToConsumer(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void gasTankToTank(GameTestHelper helper) {
        PipsterGameTests.gasTankToTank(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void gasIntoProviderEndpoint(GameTestHelper helper) {
        PipsterGameTests.gasIntoProviderEndpoint(helper);
    }

    /**
     * The shortest limit, 20 ticks, applies to the data-loading check.
     */
    @GameTest(structure = "pipster:empty", maxTicks = 20)
    public void dataLoaded(GameTestHelper helper) {
        PipsterGameTests.dataLoaded(helper);
    }

    /**
     * Break-and-place, the wrench split and packet validation use 100 ticks, while most of the
     * other tests use 200.
     */
    @GameTest(structure = "pipster:empty", maxTicks = 100)
    public void bufferSurvivesBreakAndPlace(GameTestHelper helper) {
        PipsterGameTests.bufferSurvivesBreakAndPlace(helper);
    }

    /**
     * The NBT round trip is allowed 50 ticks.
     */
    @GameTest(structure = "pipster:empty", maxTicks = 50)
    public void nbtRoundTrip(GameTestHelper helper) {
        PipsterGameTests.nbtRoundTrip(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void tesseractItems(GameTestHelper helper) {
        PipsterGameTests.tesseractItems(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 100)
    public void wrenchArmToggleSplitsNetwork(GameTestHelper helper) {
        PipsterGameTests.wrenchArmToggleSplitsNetwork(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void integrationHooks(GameTestHelper helper) {
        PipsterGameTests.integrationHooks(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 100)
    public void packetValidation(GameTestHelper helper) {
        PipsterGameTests.packetValidation(helper);
    }

    @GameTest(structure = "pipster:empty", maxTicks = 200)
    public void unloadReloadKeepsBuffersAndResumes(GameTestHelper helper) {
        PipsterGameTests.unloadReloadKeepsBuffersAndResumes(helper);
    }
}
