// Stand-in for Minecraft's AbstractContainerScreen: a menu's screen -- a panel centred in the
// window with the menu's slots (clicks go to the server as container clicks), labels, the carried
// stack at the mouse; E or Escape closes it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    private static final int KEY_INVENTORY = 69;

    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public final void tick() {
        // Minecraft closes the container here when the player is dead or removed; this stub always
        // runs containerTick.
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.translate(leftPos, topPos);
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            g.item(slot.getItem(), slot.x, slot.y);
            if (slot == hoveredSlot(mouseX, mouseY)) g.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
        }
        extractLabels(g, mouseX, mouseY);
        g.translate(-leftPos, -topPos);
        g.item(menu.getCarried(), mouseX - 8, mouseY - 8);
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The hovered slot's item name, while nothing is carried. */
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Slot slot = hoveredSlot(mouseX, mouseY);
        if (slot != null && slot.hasItem() && menu.getCarried().isEmpty()) {
            // Only the item name is shown, not the full list of tooltip lines Minecraft builds for
            // a stack.
            g.setTooltipForNextFrame(font, slot.getItem().getHoverName(), mouseX, mouseY);
        }
    }

    private Slot hoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x, y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && y >= -1 && x < 17 && y < 17) return slot;
        }
        return null;
    }

    /** Widgets first; else a click on a slot (Shift: quick move) or outside the panel (drop). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = hoveredSlot(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth
                || event.y() >= topPos + imageHeight;
        int slotId = slot != null ? slot.index : outside ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
        if (slotId != -1 && event.button() <= 1) {
            // Only left and right PICKUP or Shift QUICK_MOVE clicks are sent; Minecraft also
            // handles drag-splitting, double-click collecting and the middle button.
            ClickType type = slot != null && minecraft.hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, event.button(), type, minecraft.player);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        // The key is fixed to E here, where Minecraft checks the player's inventory key binding.
        if (event.key() == KEY_INVENTORY) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
    }
}
