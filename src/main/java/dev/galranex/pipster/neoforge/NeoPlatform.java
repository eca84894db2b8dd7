/*
 * Supplies the NeoForge-backed services that the shared code reaches through PipsterPlatform:
 * registry entries, menu types and menu opening, networking, transactions, endpoint lookup,
 * permissions, fluid-in-item and energy probing, capability invalidation, block entity types and
 * creative tab contents. Registration lazily creates one DeferredRegister per registry key,
 * attaches it to the mod bus given at construction, and reuses it for every later entry in that
 * registry. Opening a menu and creating a menu type share a stream codec: the server encodes the
 * extra data into the open request, and the menu type's factory decodes it from the buffer before
 * building the menu. Most other methods delegate directly to NeoForge or to NeoPermissions.
 */
package dev.galranex.pipster.neoforge;

import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.core.transfer.TxProvider;
import dev.galranex.pipster.neoforge.transfer.NeoEndpoints;
import dev.galranex.pipster.neoforge.transfer.NeoTx;
import dev.galranex.pipster.platform.EndpointLookup;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.resource.FluidKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Real NeoForge services for {@link PipsterPlatform}. Registration goes
 * through {@link DeferredRegister} on the mod bus; menus use the NeoForge
 * {@link IMenuTypeExtension} parameterized opener.
 */
final class NeoPlatform implements PipsterPlatform {
    private final IEventBus modBus;
    /**
     * Keyed by registry key, so each registry gets exactly one register, and that register is
     * attached to the mod bus only once.
     */
    private final Map<ResourceKey<?>, DeferredRegister<?>> registers = new LinkedHashMap<>();
    /**
     * Built once per platform; endpoints() returns this same instance to every caller.
     */
    private final EndpointLookup endpoints = new NeoEndpoints();

    NeoPlatform(final IEventBus modBus) {
        this.modBus = modBus;
    }

    @Override
    public String loaderName() {
        return "neoforge";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T, U extends T> Supplier<U> register(final Registry<T> registry,
                                                 final String path, final Supplier<U> factory) {
        // The register is created and attached only the first time a registry is seen. The
        // unchecked cast holds because the entry stored under registry.key() was always created
        // from that same key.
        final DeferredRegister<T> dr = (DeferredRegister<T>) registers.computeIfAbsent(
                registry.key(), key -> {
                    final DeferredRegister<T> created = DeferredRegister.create(
                            registry.key(), "pipster");
                    created.register(modBus);
                    return created;
                });
        return dr.register(path, factory);
    }

    @Override
    public <M extends AbstractContainerMenu, D> MenuType<M> menuType(
            final MenuFactory<M, D> factory, final StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        // The data is decoded before the factory runs, so the factory receives a typed value and
        // not a raw buffer. The codec must match the one passed to openMenu for this menu.
        return IMenuTypeExtension.create((id, inventory, buf) -> factory.create(id, inventory, codec.decode(buf)));
    }

    @Override
    public <D> void openMenu(final ServerPlayer player, final MenuProvider provider,
                             final StreamCodec<? super RegistryFriendlyByteBuf, D> codec, final D data) {
        // The lambda writes the extra data into the buffer sent with the open request; the menu
        // type built in menuType decodes it with the same codec.
        player.openMenu(provider, buf -> codec.encode(buf, data));
    }

    @Override
    public void sendToPlayer(final ServerPlayer player, final CustomPacketPayload payload) {
        // Only to clients that registered this channel.
        if (player.connection != null && player.connection.hasChannel(payload.type())) {
            // A player whose connection is null is skipped as well.
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    @Override
    public TxProvider txProvider() {
        // A method reference, so each transaction the shared code asks for is opened through
        // NeoTx.openOuter.
        return NeoTx::openOuter;
    }

    @Override
    public EndpointLookup endpoints() {
        return endpoints;
    }

    @Override
    public boolean allowsActiveExtraction(final ResourceDomain domain) {
        // Returns true for every domain, so this loader never restricts active extraction.
        return true;
    }

    @Override
    public boolean isFakePlayer(final Player player) {
        return player instanceof FakePlayer;
    }

    @Override
    public boolean isModLoaded(final String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean hasPermission(final ServerPlayer player, final String node, final boolean fallback) {
        return NeoPermissions.check(player, node, fallback);
    }

    @Override
    public FluidKey fluidInItem(final ItemStack stack) {
        // Only the first contained fluid is considered.
        final FluidStack fluid = FluidUtil.getFirstStackContained(stack);
        if (fluid == null || fluid.isEmpty()) {
            // Null rather than an empty key, so callers must handle null for items with no fluid.
            return null;
        }
        // The fluid's component patch is passed along with the fluid type.
        return FluidKey.of(fluid.getFluid(), fluid.getComponentsPatch());
    }

    @Override
    public long testPushEnergy(final Level level, final BlockPos target, final Direction side,
                               final long amount) {
        final EnergyHandler handler = level.getCapability(Capabilities.Energy.BLOCK, target, side);
        if (handler == null) {
            // No energy handler on that face counts as nothing accepted.
            return 0;
        }
        try (Transaction tx = Transaction.openRoot()) {
            // The handler takes an int, so the amount is clamped: 5,000,000,000 becomes
            // 2,147,483,647.
            final int accepted = handler.insert((int) Math.min(Integer.MAX_VALUE, amount), tx);
            // The root transaction is committed, so the accepted energy actually lands in the
            // target before try-with-resources closes it.
            tx.commit();
            return accepted;
        }
    }

    @Override
    public void invalidateCapabilities(final Level level, final BlockPos pos) {
        // Only server levels invalidate; on the client this is a no-op.
        if (!level.isClientSide()) {
            level.invalidateCapabilities(pos);
        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> blockEntityType(
            final BlockEntityFactory<T> factory, final Block... blocks) {
        // Set.of rejects duplicate or null blocks with an exception.
        return new BlockEntityType<>(factory::create, Set.of(blocks));
    }

    @Override
    public CreativeModeTab.Builder displayItems(final CreativeModeTab.Builder builder,
                                                final Supplier<? extends Iterable<ItemStack>> items) {
        // The supplier is read each time the display callback runs, so the tab shows the items
        // current at that moment.
        return builder.displayItems((parameters, output) -> items.get().forEach(output::accept));
    }
}
