// Stand-in for the game's DynamicTexture (Minecraft 1.20.1): keeps the image it shows.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
