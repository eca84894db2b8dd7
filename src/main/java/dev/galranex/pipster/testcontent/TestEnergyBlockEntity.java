/*
 * Block entity that stores an energy count up to one million and saves it under the key "energy".
 * When ticked as a source, it offers energy to all six neighbours through the platform and deducts
 * what they accept. As a sink, it accepts inserts.
 */
package dev.galranex.pipster.testcontent;

import dev.galranex.pipster.platform.PipsterPlatform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class TestEnergyBlockEntity extends BlockEntity {
	public static final long CAPACITY = 1_000_000;
	public static final long PUSH_PER_TICK = 500;

	public long energy;
	/** Opaque platform-specific handle. */
	public Object platformHandle;

	public TestEnergyBlockEntity(BlockPos pos, BlockState state) {
		super(TestContent.ENERGY_BE.get(), pos, state);
	}

	public boolean isSource() {
		return getBlockState().getBlock() instanceof TestEnergyBlock b && b.isSource();
	}

	void pushTick() {
		// An empty source, or one not yet placed in a level, skips the platform calls.
		if (energy <= 0 || level == null) return;
		for (Direction d : Direction.values()) {
			// Each face's offer is recomputed from the remaining energy: with 800 stored, the
			// first face may take 500 and the next at most 300. The opposite direction names the
			// neighbour's face that is touched.
			long pushed = PipsterPlatform.get().testPushEnergy(level, worldPosition.relative(d),
					d.getOpposite(), Math.min(energy, PUSH_PER_TICK));
			if (pushed > 0) {
				energy -= pushed;
				setChanged();
			}
		}
	}

	/**
	 * Sources refuse inserts. A negative max makes n negative, and the final clamp returns 0.
	 */
	public long insert(long max, boolean simulate) {
		if (isSource()) return 0;
		long n = Math.min(max, CAPACITY - energy);
		if (!simulate && n > 0) {
			energy += n;
			setChanged();
		}
		return Math.max(0, n);
	}

	/**
	 * Extraction is allowed for sources and sinks alike.
	 */
	public long extract(long max, boolean simulate) {
		long n = Math.min(max, energy);
		if (!simulate && n > 0) {
			energy -= n;
			setChanged();
		}
		return Math.max(0, n);
	}

	@Override
	protected void saveAdditional(ValueOutput tag) {
		super.saveAdditional(tag);
		tag.putLong("energy", energy);
	}

	@Override
	protected void loadAdditional(ValueInput tag) {
		super.loadAdditional(tag);
		energy = tag.getLongOr("energy", 0L);
	}
}
