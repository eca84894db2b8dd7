// Stand-in for Minecraft's LoadingOverlay: covers the window while resources load, then removes
// itself.
package net.minecraft.client.gui.screens;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class LoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final CompletableFuture<?> reload;

    public LoadingOverlay(Minecraft minecraft, CompletableFuture<?> reload) {
        this.minecraft = minecraft;
        this.reload = reload;
    }

    @Override
    public void tick() {
        if (reload.isDone()) {
            reload.join();
            minecraft.setOverlay(null);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFFEF323D);
        // This bar is a fixed strip that never grows, unlike Minecraft's overlay, which fills its
        // bar with the reload's progress.
        g.fill(g.guiWidth() / 4, g.guiHeight() * 3 / 4, g.guiWidth() * 3 / 4, g.guiHeight() * 3 / 4 + 4, 0xFFFFFFFF);
    }
}
