// Stand-in for Jade's core: the plugins' registrations, and the look at a block -- server data providers write the
// tag sent to the client (through its wire form), then the client components turn it into tooltip lines.
package snownee.jade;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class Jade {
    private static final Logger LOGGER = LoggerFactory.getLogger("Jade");
    private static final IPluginConfig CONFIG = new IPluginConfig() { };
    private static final List<IWailaPlugin> PLUGINS = new ArrayList<>();
    private static final Map<Class<?>, List<IServerDataProvider<BlockAccessor>>> DATA = new LinkedHashMap<>();
    private static final Map<Class<?>, List<IComponentProvider<BlockAccessor>>> COMPONENTS = new LinkedHashMap<>();
    private static boolean clientDone;

    private Jade() {
    }

    /** Common setup: each plugin found by the loader's Jade registers its server data providers (once per plugin). */
    public static synchronized void init(List<IWailaPlugin> found) {
        IWailaCommonRegistration common = (provider, type) ->
                DATA.computeIfAbsent(type, k -> new ArrayList<>()).add(provider);
        for (IWailaPlugin plugin : found) {
            if (PLUGINS.stream().anyMatch(p -> p.getClass() == plugin.getClass())) continue;
            PLUGINS.add(plugin);
            plugin.register(common);
            LOGGER.info("Jade plugin {} registered", plugin.getClass().getName());
        }
    }

    /** Client setup: the plugins register their tooltip components (once). */
    public static synchronized void initClient() {
        if (clientDone) return;
        clientDone = true;
        IWailaClientRegistration client = (provider, type) ->
                COMPONENTS.computeIfAbsent(type, k -> new ArrayList<>()).add(provider);
        for (IWailaPlugin plugin : PLUGINS) plugin.registerClient(client);
        LOGGER.info("Jade client: tooltip components for {} block type(s)", COMPONENTS.size());
        snownee.jade.overlay.OverlayRenderer.register();
    }

    /** The player looks at the block in the middle of pos; see {@link #lookAt(ServerPlayer, BlockHitResult)}. */
    public static List<String> lookAt(ServerPlayer player, BlockPos pos) {
        return lookAt(player, new BlockHitResult(Vec3.atCenterOf(pos), net.minecraft.core.Direction.UP, pos, false));
    }

    /** The tooltip lines Jade shows for this hit: none for air or when no component has anything to say. */
    public static List<String> lookAt(ServerPlayer player, BlockHitResult hit) {
        Level level = player.level();
        BlockState state = level.getBlockState(hit.getBlockPos());
        List<String> lines = new ArrayList<>();
        if (state.isAir()) return lines;
        for (Component c : tooltip(level, player, hit, toClient(serverData(player, hit)))) lines.add(c.getString());
        return lines;
    }

    public static boolean hasComponents(Block block) {
        return !matching(COMPONENTS, block).isEmpty();
    }

    /** Client side of a look: the components of the block's class turn the received data into lines. */
    public static List<Component> tooltip(Level level, Player player, BlockHitResult hit, CompoundTag data) {
        BlockAccessor accessor = new BlockAccessor(level, player, hit, data);
        List<Component> tooltip = new ArrayList<>();
        for (IComponentProvider<BlockAccessor> p : matching(COMPONENTS, accessor.getBlockState().getBlock())) {
            p.appendTooltip(tooltip::add, accessor, CONFIG);
        }
        return tooltip;
    }

    /** The server's answer to a client's request for the data of a looked-at block, as the client receives it. */
    public static CompoundTag request(ServerPlayer player, BlockHitResult hit) {
        return toClient(serverData(player, hit));
    }

    /** Server side of a look: the registered data providers of the block entity's class write their data. */
    public static CompoundTag serverData(ServerPlayer player, BlockHitResult hit) {
        CompoundTag data = new CompoundTag();
        Level level = player.level();
        BlockEntity be = level.getBlockEntity(hit.getBlockPos());
        if (be == null) return data;
        BlockAccessor accessor = new BlockAccessor(level, player, hit, data);
        for (IServerDataProvider<BlockAccessor> p : matching(DATA, be)) p.appendServerData(data, accessor);
        return data;
    }

    /** The tag as the client receives it: written to a buffer and read back. */
    private static CompoundTag toClient(CompoundTag data) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buf.writeNbt(data);
            return (CompoundTag) buf.readNbt();
        } finally {
            buf.release();
        }
    }

    private static synchronized <P> List<P> matching(Map<Class<?>, List<P>> byType, Object target) {
        List<P> result = new ArrayList<>();
        byType.forEach((type, providers) -> {
            if (type.isInstance(target)) result.addAll(providers);
        });
        return result;
    }
}
