// Stand-in for Jade's IWailaClientRegistration: where plugins register tooltip components by block class.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> type);
}
