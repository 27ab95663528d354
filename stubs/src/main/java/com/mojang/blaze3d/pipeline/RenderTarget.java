// Stand-in for the game's main render target (Minecraft 1.20.1): holds the game's current frame.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

public class RenderTarget {
    public NativeImage frame;

    public RenderTarget(NativeImage frame) { this.frame = frame; }
}
