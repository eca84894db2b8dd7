// Stand-in for Blaze3D's RenderPipeline: a named way of drawing (shaders and blending in the real
// game); the Java2D stand-in draws every pipeline the same way.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
