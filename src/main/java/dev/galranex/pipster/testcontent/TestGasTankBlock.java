/*
 * Gas tank block whose only added behaviour is creating a TestGasTankBlockEntity for its position,
 * which holds the gas and handles inserts and extracts.
 */
package dev.galranex.pipster.testcontent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class TestGasTankBlock extends Block implements EntityBlock {
	public TestGasTankBlock(BlockBehaviour.Properties p) { super(p); }

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TestGasTankBlockEntity(pos, state);
	}
}
