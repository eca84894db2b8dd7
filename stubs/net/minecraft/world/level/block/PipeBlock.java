// Stand-in for Minecraft's PipeBlock: only its per-direction connection properties are used.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class PipeBlock extends Block {
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

    static {
        Map<Direction, BooleanProperty> m = new EnumMap<>(Direction.class);
        m.put(Direction.NORTH, BlockStateProperties.NORTH);
        m.put(Direction.EAST, BlockStateProperties.EAST);
        m.put(Direction.SOUTH, BlockStateProperties.SOUTH);
        m.put(Direction.WEST, BlockStateProperties.WEST);
        m.put(Direction.UP, BlockStateProperties.UP);
        m.put(Direction.DOWN, BlockStateProperties.DOWN);
        PROPERTY_BY_DIRECTION = Collections.unmodifiableMap(m);
    }

    /**
     * Builds no shapes, so the full-cube default applies; in Minecraft the shape follows the
     * connected sides.
     */
    protected PipeBlock(Properties properties) {
        super(properties);
    }
}
