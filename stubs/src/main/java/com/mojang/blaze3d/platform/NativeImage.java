// Stand-in for the game's NativeImage (Minecraft 1.20.1): real ABGR pixels in a Java array, PNG via ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Not a PNG image");
        return fromBufferedImage(img);
    }

    public static NativeImage fromBufferedImage(BufferedImage img) {
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = swapRedBlue(img.getRGB(x, y));
        return out;
    }

    public BufferedImage toBufferedImage() {
        checkAllocated();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) img.setRGB(x, y, swapRedBlue(pixels[y * width + x]));
        return img;
    }

    private static int swapRedBlue(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    public int m_84982_() { return width; }

    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) {
        checkAllocated();
        return pixels[y * width + x];
    }

    public void m_84988_(int x, int y, int abgr) {
        checkAllocated();
        pixels[y * width + x] = abgr;
    }

    public void m_85054_(NativeImage other) {
        checkAllocated();
        other.checkAllocated();
        System.arraycopy(other.pixels, 0, pixels, 0, Math.min(pixels.length, other.pixels.length));
    }

    public void m_85056_(File file) throws IOException {
        if (!ImageIO.write(toBufferedImage(), "png", file)) throw new IOException("No PNG writer");
    }

    private void checkAllocated() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
    }

    @Override
    public void close() { pixels = null; }
}
