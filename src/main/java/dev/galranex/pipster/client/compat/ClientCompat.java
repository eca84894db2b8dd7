package dev.galranex.pipster.client.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

/**
 * The client twin of {@link dev.galranex.pipster.compat.McCompat}: wraps the few client APIs whose
 * names or types differ between versions, so the rest of the client code refers to them in one
 * place.
 */
public final class ClientCompat {

    private ClientCompat() {
    }

    /** The open screen; null when none is open. */
    public static Screen screen(Minecraft mc) {
        return mc.screen;
    }

    /** The overlay drawn over everything (the loading overlay while resources load); null when none. */
    public static Overlay overlay(Minecraft mc) {
        return mc.getOverlay();
    }

    /** Hides or shows the HUD, as F1 does. */
    public static void setHudHidden(Minecraft mc, boolean hidden) {
        mc.options.hideGui = hidden;
    }

    /** The main render target, the frame {@link net.minecraft.client.Screenshot#grab} captures. */
    public static RenderTarget mainTarget(Minecraft mc) {
        return mc.getMainRenderTarget();
    }
}
