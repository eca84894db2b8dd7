/*
 * Fabric's implementation of the loader-neutral platform hooks: registration, menus with extra
 * opening data, payload sending, transactions, endpoint lookup, probing item fluids and pushing
 * energy, and building block entity types and creative tab contents. Transactions come from
 * FabricTx, so core code that opens one through txProvider gets an outermost Fabric transaction.
 * Endpoint lookups all go through one shared FabricEndpoints instance. Energy is reached through
 * the team.reborn energy API, and fluids through Fabric's transfer API.
 */
package dev.galranex.pipster.fabric;

import dev.galranex.pipster.Pipster;
import dev.galranex.pipster.api.ResourceDomain;
import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.core.transfer.TxProvider;
import dev.galranex.pipster.fabric.transfer.FabricEndpoints;
import dev.galranex.pipster.platform.EndpointLookup;
import dev.galranex.pipster.platform.PipsterPlatform;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

final class FabricPlatform implements PipsterPlatform {

    /**
     * One lookup instance is created per platform, and every endpoints() call returns it.
     */
    private final EndpointLookup endpoints = new FabricEndpoints();

    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public <T, U extends T> Supplier<U> register(Registry<T> registry, String path, Supplier<U> factory) {
        // The factory runs exactly once, at registration, and the returned supplier hands back
        // that same registered instance rather than looking it up later.
        U value = Registry.register(registry, Pipster.id(path), factory.get());
        return () -> value;
    }

    @Override
    public <M extends AbstractContainerMenu, D> MenuType<M> menuType(MenuFactory<M, D> factory,
                                                                     StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        // ExtendedMenuType decodes the opening data with the given codec on the client and hands
        // it to the factory together with the menu id and inventory.
        return new ExtendedMenuType<>(factory::create, codec);
    }

    @Override
    public <D> void openMenu(ServerPlayer player, MenuProvider provider,
                             StreamCodec<? super RegistryFriendlyByteBuf, D> codec, D data) {
        // Wraps the plain provider so the given data travels with the open-screen packet; the same
        // data value is returned whatever player is passed, and the title and menu creation are
        // delegated unchanged.
        player.openMenu(new ExtendedMenuProvider<D>() {
            @Override
            public D getScreenOpeningData(ServerPlayer p) {
                return data;
            }

            @Override
            public Component getDisplayName() {
                return provider.getDisplayName();
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return provider.createMenu(id, inv, p);
            }
        });
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // When the client cannot receive this payload type, the payload is dropped without error,
        // so that player simply gets nothing.
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    @Override
    public TxProvider txProvider() {
        // Each call of the returned provider opens a fresh outermost Fabric transaction, owned by
        // its FabricTx wrapper.
        return FabricTx::openOuter;
    }

    @Override
    public EndpointLookup endpoints() {
        return endpoints;
    }

    @Override
    public boolean allowsActiveExtraction(ResourceDomain domain) {
        // Active extraction is refused only for energy domains; every other kind allows it.
        return domain.kind() != ResourceKind.ENERGY;
    }

    @Override
    public boolean isFakePlayer(Player player) {
        return player instanceof FakePlayer;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    @org.jetbrains.annotations.Nullable
    public dev.galranex.pipster.resource.FluidKey fluidInItem(ItemStack stack) {
        // The constant item context lets the lookup read the stack's contents without writing
        // changes back to any inventory.
        net.fabricmc.fabric.api.transfer.v1.storage.Storage<net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant> s =
                net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage.ITEM.find(
                        stack, net.fabricmc.fabric.api.transfer.v1.context.ContainerItemContext.withConstant(stack));
        if (s == null) return null;
        // Returns the fluid and component patch of the first non-blank view; a stack with no fluid
        // storage, or with only blank views, yields null.
        for (net.fabricmc.fabric.api.transfer.v1.storage.StorageView<net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant> v : s) {
            if (!v.isResourceBlank()) {
                return dev.galranex.pipster.resource.FluidKey.of(v.getResource().getFluid(),
                        v.getResource().getComponentsPatch());
            }
        }
        return null;
    }

    @Override
    public long testPushEnergy(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos target,
                               net.minecraft.core.Direction side, long amount) {
        team.reborn.energy.api.EnergyStorage s =
                team.reborn.energy.api.EnergyStorage.SIDED.find(level, target, side);
        // Only push into storages that accept insertion.
        if (s == null || !s.supportsInsertion()) return 0;
        // The insertion runs in its own outer transaction, which is committed, so the accepted
        // energy really enters the target. The return value is what the storage took, which can be
        // below amount or zero.
        try (net.fabricmc.fabric.api.transfer.v1.transaction.Transaction t =
                     net.fabricmc.fabric.api.transfer.v1.transaction.Transaction.openOuter()) {
            long n = s.insert(amount, t);
            t.commit();
            return n;
        }
    }

    @Override
    public void invalidateCapabilities(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        // Nothing cached to invalidate on Fabric.
    }

    @Override
    public <T extends BlockEntity> BlockEntityType<T> blockEntityType(BlockEntityFactory<T> factory,
                                                                      final Block... blocks) {
        return FabricBlockEntityTypeBuilder.create(factory::create, blocks).build();
    }

    @Override
    public CreativeModeTab.Builder displayItems(CreativeModeTab.Builder builder,
                                                Supplier<? extends Iterable<ItemStack>> items) {
        // The supplier is called each time the tab builds its contents, so the listed stacks
        // follow its current result.
        return builder.displayItems((params, output) -> items.get().forEach(output::accept));
    }
}
