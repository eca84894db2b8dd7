package dev.galranex.pipster.platform;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.transfer.TxProvider;
import dev.galranex.pipster.resource.FluidKey;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything the shared Pipster code needs from a loader, behind one interface.
 */
public interface PipsterPlatform {

    /** Name of the loader. */
    String loaderName();

    /** Register an entry into a registry. */
    <T, U extends T> Supplier<U> register(Registry<T> registry, String id, Supplier<U> entry);

    /** Construct a menu type whose screen arrives with custom open-data. */
    <M extends AbstractContainerMenu, D> MenuType<M> menuType(MenuFactory<M, D> factory,
            StreamCodec<? super RegistryFriendlyByteBuf, D> codec);

    /** Open a menu on the server, writing {@code data} to the client. */
    <D> void openMenu(ServerPlayer player, MenuProvider provider,
            StreamCodec<? super RegistryFriendlyByteBuf, D> codec, D data);

    /** Send an s2c payload. */
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    /** The loader's transaction provider. */
    TxProvider txProvider();

    /**
     * The loader's endpoint lookup, used to resolve what sits on a face of the network.
     */
    EndpointLookup endpoints();

    /** Security policy hook: may the network actively pull this domain. */
    boolean allowsActiveExtraction(ResourceDomain domain);

    /** Whether {@code player} is a fake player. */
    boolean isFakePlayer(Player player);

    /**
     * Whether a mod with this id is loaded under the current loader.
     */
    boolean isModLoaded(String modId);

    /**
     * Whether {@code player} holds the Pipster node {@code node}. By default this returns
     * {@code fallback}.
     */
    default boolean hasPermission(ServerPlayer player, String node, boolean fallback) {
        // Loaders without a permission system fall back to the caller's default, so the check
        // depends entirely on the fallback each caller passes in.
        return fallback;
    }

    /** The fluid stored in a capability-less item (vanilla bucket, modded tank), or null. */
    FluidKey fluidInItem(ItemStack stack);

    /**
     * How much of {@code amount} energy the handler on this face would accept, without moving
     * anything.
     */
    long testPushEnergy(Level level, BlockPos pos, Direction face, long amount);

    /**
     * Tell the loader that what is on this position's faces may have changed, so it re-resolves
     * endpoints it cached.
     */
    void invalidateCapabilities(Level level, BlockPos pos);

    /** Register a block entity type supporting the given blocks. */
    <T extends BlockEntity> BlockEntityType<T> blockEntityType(BlockEntityFactory<T> factory, Block... blocks);

    /** Attach the items shown by a creative tab. */
    CreativeModeTab.Builder displayItems(CreativeModeTab.Builder builder, Supplier<? extends Iterable<ItemStack>> items);

    /**
     * Matches the constructor shape (pos, state) so a constructor reference can be passed.
     */
    @FunctionalInterface
    interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    /**
     * Built on both sides from the container id, the player inventory and the decoded open-data.
     */
    @FunctionalInterface
    interface MenuFactory<M extends AbstractContainerMenu, D> {
        M create(int containerId, Inventory inventory, D data);
    }

    /**
     * Holds the single platform instance. A second install throws, so once set the platform is
     * never replaced.
     */
    final class Holder {
        private static PipsterPlatform instance;

        private Holder() {}

        public static void install(PipsterPlatform platform) {
            if (instance != null) {
                throw new IllegalStateException("Platform already installed");
            }
            instance = platform;
        }
    }

    /**
     * Throws until a loader has installed its platform, so shared code running earlier fails
     * immediately rather than with a null.
     */
    static PipsterPlatform get() {
        PipsterPlatform platform = Holder.instance;
        if (platform == null) {
            throw new IllegalStateException("Pipster platform not installed");
        }
        return platform;
    }
}
