package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

// Картинка, закреплённая поверх HUD (двигает и масштабирует PinnedOverlayManager)
public class PinnedImage {
    final ResourceLocation texture;
    public int x, y, width, height;

    public PinnedImage(ResourceLocation texture, int x, int y, int width, int height) {
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void render(GuiGraphics graphics) {
        RenderSystem.enableBlend();
        graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
        // Растягиваем текстуру на весь прямоугольник
        graphics.m_280163_(texture, x, y, 0, 0, width, height, width, height);
        RenderSystem.disableBlend();
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }
}
