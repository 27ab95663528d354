// Stand-in for the game's GuiGraphics (Minecraft 1.20.1): records text and blits as lines; fills are no-ops.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> out;

    public GuiGraphics(List<String> out) { this.out = out; }

    private int text(Font font, String text, int x, int y) {
        out.add("text \"" + text + "\" at " + x + "," + y);
        return x + font.m_92895_(text);
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        out.add("blit " + texture + " at " + x + "," + y + " size " + width + "x" + height);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        m_280218_(texture, x, y, (int) u, (int) v, width, height);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void m_280637_(int x, int y, int width, int height, int color) {}

    public void m_280137_(Font font, String text, int x, int y, int color) { text(font, text, x - font.m_92895_(text) / 2, y); }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return text(font, text.getString(), x, y); }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return text(font, text, x, y); }

    public int m_280488_(Font font, String text, int x, int y, int color) { return text(font, text, x, y); }

    public void m_280246_(float r, float g, float b, float a) {}

    public PoseStack m_280168_() { return pose; }

    public void m_280588_(int x1, int y1, int x2, int y2) {}

    public void m_280618_() {}
}
