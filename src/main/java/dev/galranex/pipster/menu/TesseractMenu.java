/*
 * A tesseract menu with no slots. On the server it holds the block entity; the client gets only
 * the block position and builds its copy with a null block entity. After the menu opens, the
 * server sends an initial state sync. clientState and clientStateVersion are public fields for
 * that client-side state. The client copy always reports itself valid.
 */
package dev.galranex.pipster.menu;

import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.network.TesseractSync;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * GUI for a tesseract. It declares no slots; the client side is opened by BlockPos
 * and receives its state through {@link TesseractSync}.
 */
public class TesseractMenu extends AbstractContainerMenu {

    private final BlockPos pos;
    private final TesseractBlockEntity be;
    public CompoundTag clientState = new CompoundTag();
    public int clientStateVersion;

    public TesseractMenu(int windowId, Inventory inv, BlockPos pos) {
        this(windowId, pos, null);
    }

    private TesseractMenu(int windowId, BlockPos pos, TesseractBlockEntity be) {
        super(PipsterMenus.TESSERACT.get(), windowId);
        this.pos = pos;
        this.be = be;
    }

    public BlockPos pos() {
        return pos;
    }

    public TesseractBlockEntity blockEntity() {
        return be;
    }

    public static void open(ServerPlayer player, TesseractBlockEntity be) {
        // A tesseract with no member opens nothing and shows the player no message.
        if (be.member() == null) {
            return;
        }
        PipsterPlatform.get().openMenu(player,
            new SimpleMenuProvider(
                (id, inv, p) -> new TesseractMenu(id, be.getBlockPos(), be),
                Component.translatable("gui.pipster.tesseract.title")),
            BlockPos.STREAM_CODEC, be.getBlockPos());
        // initial state sync to the opening player
        if (player.containerMenu instanceof TesseractMenu m && m.be == be) {
            // This runs only if the player's current menu is a TesseractMenu bound to this same
            // block entity. If the open did not take effect, nothing is sent.
            TesseractSync.send(player, m, 0);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (be == null) {
            // The client copy has no block entity to check, so it reports valid.
            return true;
        }
        // A block entity without a level fails the first comparison before getBlockEntity is
        // reached. The range is PortTarget.MAX_DISTANCE_SQR, 8 blocks squared.
        return !be.isRemoved() && be.getLevel() == player.level()
            && be.getLevel().getBlockEntity(pos) == be
            && player.distanceToSqr(Vec3.atCenterOf(pos)) <= PortTarget.MAX_DISTANCE_SQR;
    }
}
