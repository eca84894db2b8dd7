/*
 * Block entity that acts as a single-tank gas handler holding one gas id and an amount of up to
 * 100,000. It rejects any non-empty components string. It clears the id when drained, and it saves
 * and loads both fields under "gas" and "amount".
 */
package dev.galranex.pipster.testcontent;

import dev.galranex.pipster.api.gas.GasHandler;
import dev.galranex.pipster.api.gas.GasStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class TestGasTankBlockEntity extends BlockEntity implements GasHandler {
	public static final long CAPACITY = 100_000;

	public String gas = "";
	public long amount;

	public TestGasTankBlockEntity(BlockPos pos, BlockState state) {
		super(TestContent.GAS_BE.get(), pos, state);
	}

	@Override public int tanks() { return 1; }

	@Override public GasStack gas(int t) {
		return amount == 0 ? GasStack.EMPTY : new GasStack(gas, "", amount);
	}

	@Override public long capacity(int t) { return CAPACITY; }

	/**
	 * An empty tank accepts any id, while a filled one only accepts its own. With 99,000 stored, a
	 * request for 5,000 returns 1,000. Simulated calls never set the gas id.
	 */
	@Override public long insert(String gasId, String components, long max, boolean simulate) {
		if (max <= 0 || !components.isEmpty() || amount > 0 && !gas.equals(gasId)) return 0;
		long n = Math.min(max, CAPACITY - amount);
		if (!simulate && n > 0) {
			gas = gasId;
			amount += n;
			setChanged();
		}
		return n;
	}

	/**
	 * Draining to zero resets the id to "", so the next insert may bring any gas.
	 */
	@Override public long extract(String gasId, String components, long max, boolean simulate) {
		if (max <= 0 || amount == 0 || !gas.equals(gasId) || !components.isEmpty()) return 0;
		long n = Math.min(max, amount);
		if (!simulate) {
			amount -= n;
			if (amount == 0) gas = "";
			setChanged();
		}
		return n;
	}

	@Override
	protected void saveAdditional(ValueOutput tag) {
		super.saveAdditional(tag);
		tag.putString("gas", gas);
		tag.putLong("amount", amount);
	}

	@Override
	protected void loadAdditional(ValueInput tag) {
		super.loadAdditional(tag);
		// Missing keys load as an empty tank with an amount of 0.
		gas = tag.getStringOr("gas", "");
		amount = tag.getLongOr("amount", 0L);
	}
}
