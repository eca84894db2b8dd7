package dev.galranex.pipster.menu;

import dev.galranex.pipster.api.ResourceKind;
import dev.galranex.pipster.blockentity.ConduitBlockEntity;
import dev.galranex.pipster.blockentity.TesseractBlockEntity;
import dev.galranex.pipster.item.FilterCardItem;
import dev.galranex.pipster.item.RuleCardItem;
import dev.galranex.pipster.network.PortSync;
import dev.galranex.pipster.platform.PipsterPlatform;
import dev.galranex.pipster.registry.PipsterMenus;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The per-side port GUI for both conduits and tesseract sides, shared via
 * {@link PortTarget}.
 *
 * <p>Layout: the filter-card slot at the top-left and the rule-card slot just below it,
 * the player inventory and hotbar at the bottom. Cards are the only menu-owned slots.
 */
public class PortMenu extends AbstractContainerMenu {

    /**
     * Everything the client needs to open the matching screen: position, side,
     * resource kind ordinal and whether the target is a tesseract side.
     */
    public record OpenData(BlockPos pos, int side, int kind, boolean tesseract) {

        public static final StreamCodec<ByteBuf, OpenData> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OpenData::pos,
            ByteBufCodecs.VAR_INT, OpenData::side,
            ByteBufCodecs.VAR_INT, OpenData::kind,
            ByteBufCodecs.BOOL, OpenData::tesseract,
            OpenData::new);

        public ResourceKind resourceKind() {
            var v = ResourceKind.values();
            // An out-of-range ordinal falls back to ITEM instead of throwing.
            return kind >= 0 && kind < v.length ? v[kind] : ResourceKind.ITEM;
        }
    }

    /** The two card slots: filter card (index 0) and rule card (index 1). */
    public static final int CARD_SLOTS = 2;
    /** Total height of the interface. */
    public static final int GUI_HEIGHT = 240;

    /** Top of the player-inventory block. */
    public static final int INV_Y = 158;

    public final OpenData data;
    /** Resolved server-side target; null on the client. */
    private final PortTarget target;

    public CompoundTag clientState = new CompoundTag();
    public int clientStateVersion;

    /** Client factory (MenuType signature): cards are held in a local placeholder container. */
    public PortMenu(int windowId, Inventory inv, OpenData data) {
        // On the client the target is null, so stillValid always passes and broadcastChanges skips
        // card sync. The server alone decides validity and card state.
        this(windowId, inv, data, new SimpleContainer(CARD_SLOTS), null);
    }

    private PortMenu(int windowId, Inventory inv,
                     OpenData data, Container cards, PortTarget target) {
        super(PipsterMenus.PORT.get(), windowId);
        this.data = data;
        this.target = target;

        // Slot order must match CARD_SLOTS and the targets 0/1 in quickMoveStack. The filter slot
        // is disabled on energy ports.
        addSlot(new CardSlot(cards, 0, 8, 18,
            s -> s.getItem() instanceof FilterCardItem,
            data.resourceKind() != ResourceKind.ENERGY));
        addSlot(new CardSlot(cards, 1, 8, 40,
            s -> s.getItem() instanceof RuleCardItem, true));

        // These are menu slots 2..28, mapping to player slots 9..35 on an 18 px grid. For example,
        // r=1, c=2 is player slot 20 at (44, INV_Y+18).
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, INV_Y + r * 18));
            }
        }
        // These are menu slots 29..37, mapping to player slots 0..8. The offset is 58 px: three 18
        // px rows plus a 4 px gap.
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(inv, c, 8 + c * 18, INV_Y + 58));
        }
    }

    public PortTarget target() {
        return target;
    }

    /** Card-slot behavior: one card max, type predicate, enabled state. */
    private static final class CardSlot extends Slot {
        private final Predicate<ItemStack> accepts;
        private final boolean enabled;

        CardSlot(Container c, int index, int x, int y,
                 Predicate<ItemStack> accepts, boolean enabled) {
            super(c, index, x, y);
            this.accepts = accepts;
            this.enabled = enabled;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return enabled && accepts.test(stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        /** Disabled slots are inactive (e.g. the filter slot on energy ports). */
        public boolean isActive() {
            return enabled;
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        var slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Cards go back into the player slots, filled from the end (reverse=true), so the hotbar
        // is tried first.
        if (index < CARD_SLOTS) {
            if (!moveItemStackTo(stack, CARD_SLOTS, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Only filter and rule cards route, each to its own slot. If the slot is occupied,
            // disabled or the item is not a card, EMPTY is returned, which ends the shift-click
            // loop.
            int target = stack.getItem()
                instanceof FilterCardItem ? 0
                : stack.getItem() instanceof RuleCardItem ? 1 : -1;
            if (target < 0 || !slots.get(target).mayPlace(stack) || slots.get(target).hasItem()) {
                return ItemStack.EMPTY;
            }
            if (!moveItemStackTo(stack, target, target + 1, false)) {
                return ItemStack.EMPTY;
            }
        }
        // The source slot is cleared when emptied, otherwise marked changed. Returning the
        // non-empty copy signals that a move happened.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return target == null || target.isValid(player);
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (target != null) {
            // Card signature: filter-card ordinal × 2 plus the rule-card bit. For example, ordinal
            // 2 with a rule card gives 5. Packets go only when it differs from the last value
            // sent.
            int cardSig = getSyncedCardState();
            if (cardSig != lastCardState) {
                lastCardState = cardSig;
                // openers only holds the player added in open(). Menus built by serverSession have
                // none, so they send nothing here.
                for (Player p : openers) {
                    if (p instanceof ServerPlayer sp) {
                        PortSync.send(sp, this, 0, false);
                    }
                }
            }
        }
    }

    private final List<Player> openers = new ArrayList<>(1);
    /**
     * The initial -1 never equals a real signature (always ≥ 0). A menu left at -1 therefore syncs
     * on its first broadcast.
     */
    private int lastCardState = -1;

    private int getSyncedCardState() {
        return target.config().installedFilterCard().ordinal() * 2
            + (target.config().ruleCardInstalled() ? 1 : 0);
    }

    /* --- opening ---- */

    /** Open the conduit's port screen for one side (server side). */
    public static void openConduit(ServerPlayer player,
                                   ConduitBlockEntity be, int side) {
        open(player, PortTarget.conduit(be, side),
            new OpenData(be.getBlockPos(), side, be.kind().ordinal(), false));
    }

    /** Open a tesseract side's port screen for the given resource kind. */
    public static void openTesseractSide(ServerPlayer player,
                                         TesseractBlockEntity be, ResourceKind kind, int side) {
        // A tesseract without a member has no sides, so nothing opens.
        if (be.member() == null) {
            return;
        }
        open(player, PortTarget.tesseract(be, kind, side),
            new OpenData(be.getBlockPos(), side, kind.ordinal(), true));
    }

    /** Server-side menu bound to the given target. */
    public static PortMenu serverSession(int windowId,
                                         Inventory inv,
                                         OpenData data, PortTarget target) {
        return new PortMenu(windowId, inv, data, target.cards(), target);
    }

    private static void open(ServerPlayer player, PortTarget target, OpenData data) {
        // Validity and range are checked before opening. On failure the player only gets an
        // overlay message.
        if (!target.isValid(player)) {
            player.sendOverlayMessage(Component.translatable("message.pipster.too_far"));
            return;
        }
        Component title = Component.translatable("gui.pipster.port.title",
            Component.translatable("gui.pipster.side."
                + Direction.from3DDataValue(data.side()).getName()));
        PipsterPlatform.get().openMenu(player, new SimpleMenuProvider(
            (id, inv, p) -> {
                var m = new PortMenu(id, inv, data, target.cards(), target);
                m.openers.add(p);
                // The baseline is set to the current cards, so the first broadcastChanges does not
                // repeat the explicit initial sync below.
                m.lastCardState = m.getSyncedCardState();
                return m;
            }, title), OpenData.CODEC, data);
        // initial state sync to the opening player
        if (player.containerMenu instanceof PortMenu m && m.target == target) {
            PortSync.send(player, m, 0, false);
        }
    }
}
