/*
 * Energy block whose flag makes it either a source or a sink; only source blocks get a server-side
 * ticker that pushes stored energy to their neighbours.
 */
package dev.galranex.pipster.testcontent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class TestEnergyBlock extends Block implements EntityBlock {
	private final boolean source;

	public TestEnergyBlock(boolean source, BlockBehaviour.Properties p) {
		super(p);
		this.source = source;
	}

	public boolean isSource() {
		return source;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TestEnergyBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Returning null gives no ticker, so client levels, sink blocks and any other block entity
		// type never tick here.
		if (level.isClientSide() || !source || type != TestContent.ENERGY_BE.get()) return null;
		return (lvl, pos, st, be) -> ((TestEnergyBlockEntity) be).pushTick();
	}
}
