/*
 * Registers the test energy source, energy sink and gas tank blocks, their block items and their
 * two block entity types through the platform, then registers the position-based gas sink
 * provider. It does all of this only when the system property is set. Each block entity type
 * lambda reads the block suppliers assigned earlier in the method, so blocks are registered first,
 * then items, then types.
 */
package dev.galranex.pipster.testcontent;

import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterBlocks;
import dev.galranex.pipster.registry.PipsterItems;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Dev/test-only content. Disabled by default; enable with
 * -Dpipster.testContent=true.
 */
public final class TestContent {
	/**
	 * Boolean.getBoolean reads the JVM system property once, when the class initialises, and is
	 * true only if the property equals "true", ignoring case.
	 */
	public static final boolean ENABLED = Boolean.getBoolean("pipster.testContent");

	/**
	 * These suppliers stay null unless init runs with ENABLED set, and the block and block entity
	 * constructors and tickers here call get() on them.
	 */
	public static Supplier<TestEnergyBlock> ENERGY_SOURCE;
	public static Supplier<TestEnergyBlock> ENERGY_SINK;
	public static Supplier<TestGasTankBlock> GAS_TANK;
	public static Supplier<BlockEntityType<TestEnergyBlockEntity>> ENERGY_BE;
	public static Supplier<BlockEntityType<TestGasTankBlockEntity>> GAS_BE;

	private TestContent() {}

	public static void init(PipsterPlatform p) {
		if (!ENABLED) return;
		ENERGY_SOURCE = p.register(BuiltInRegistries.BLOCK, "test_energy_source",
				() -> new TestEnergyBlock(true, PipsterBlocks.props("test_energy_source")));
		ENERGY_SINK = p.register(BuiltInRegistries.BLOCK, "test_energy_sink",
				() -> new TestEnergyBlock(false, PipsterBlocks.props("test_energy_sink")));
		GAS_TANK = p.register(BuiltInRegistries.BLOCK, "test_gas_tank",
				() -> new TestGasTankBlock(PipsterBlocks.props("test_gas_tank")));
		p.register(BuiltInRegistries.ITEM, "test_energy_source",
				() -> new BlockItem(ENERGY_SOURCE.get(), PipsterItems.props("test_energy_source").useBlockDescriptionPrefix()));
		p.register(BuiltInRegistries.ITEM, "test_energy_sink",
				() -> new BlockItem(ENERGY_SINK.get(), PipsterItems.props("test_energy_sink").useBlockDescriptionPrefix()));
		p.register(BuiltInRegistries.ITEM, "test_gas_tank",
				() -> new BlockItem(GAS_TANK.get(), PipsterItems.props("test_gas_tank").useBlockDescriptionPrefix()));
		// Both energy blocks share this one block entity type, so sources and sinks use the same
		// entity class.
		ENERGY_BE = p.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "test_energy",
				() -> p.blockEntityType(TestEnergyBlockEntity::new, ENERGY_SOURCE.get(), ENERGY_SINK.get()));
		GAS_BE = p.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "test_gas_tank",
				() -> p.blockEntityType(TestGasTankBlockEntity::new, GAS_TANK.get()));
		ProvidedGasSink.register();
	}
}
