// Stand-in for Blaze3D's RenderTarget: a frame buffer, here an off-screen Java2D image.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public final int width;
    public final int height;
    private final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** The pixels drawn so far. */
    public BufferedImage image() {
        return image;
    }
}
