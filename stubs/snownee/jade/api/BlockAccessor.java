// Stand-in for Jade's BlockAccessor: the block being looked at (level, position, hit, player) and the server data
// received for it.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockAccessor {
    private final Level level;
    private final Player player;
    private final BlockHitResult hit;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, Player player, BlockHitResult hit, CompoundTag serverData) {
        this.level = level;
        this.player = player;
        this.hit = hit;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockHitResult getHitResult() {
        return hit;
    }

    public BlockPos getPosition() {
        return hit.getBlockPos();
    }

    /**
     * This stub reads the state from the level on every call, whereas Jade's accessor holds the
     * state captured when it was built.
     */
    public BlockState getBlockState() {
        return level.getBlockState(hit.getBlockPos());
    }

    public BlockEntity getBlockEntity() {
        return level.getBlockEntity(hit.getBlockPos());
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
