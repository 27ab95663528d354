package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public class FullScreenImageScreen extends Screen {
    private final Screen parentScreen;
    private final ResourceLocation texture;

    // Параметры зума
    private float scale = 1.0f;
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10.0f;

    // Параметры панорамирования
    private float offsetX = 0;
    private float offsetY = 0;
    private boolean isDragging = false;
    private double lastMouseX = 0;
    private double lastMouseY = 0;

    public FullScreenImageScreen(Screen parent, ResourceLocation texture) {
        super(Component.m_237113_("Full Screen Image"));
        this.parentScreen = parent;
        this.texture = texture;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        if (texture != null) {
            RenderSystem.enableBlend();
            graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);

            float screenRatio = (float) this.f_96543_ / this.f_96544_;
            float imageRatio = 16f / 9f;

            int baseW, baseH;
            if (screenRatio > imageRatio) {
                baseH = this.f_96544_;
                baseW = (int) (baseH * imageRatio);
            } else {
                baseW = this.f_96543_;
                baseH = (int) (baseW / imageRatio);
            }

            PoseStack poseStack = graphics.m_280168_();
            poseStack.m_85836_(); // Сохраняем матрицу

            // Центрируем холст
            poseStack.m_252880_(this.f_96543_ / 2f + offsetX, this.f_96544_ / 2f + offsetY, 0f);
            // Масштабируем
            poseStack.m_85841_(scale, scale, 1f);
            // Возвращаем центр изображения в 0,0
            poseStack.m_252880_(-baseW / 2f, -baseH / 2f, 0f);

            graphics.m_280163_(texture, 0, 0, 0, 0, baseW, baseH, baseW, baseH);

            poseStack.m_85849_(); // Восстанавливаем холст для рисования текста интерфейса
            RenderSystem.disableBlend();
        }

        String tip = "ЛКМ: Перетаскивать | ПКМ/Esc: Закрыть | R: Сброс";
        graphics.m_280137_(this.f_96547_, tip, this.f_96543_ / 2, this.f_96544_ - 20, 0xAAAAAA);

        if (scale != 1.0f || offsetX != 0 || offsetY != 0) {
            String zoomText = String.format("Зум: %.0f%%", scale * 100);
            graphics.m_280137_(this.f_96547_, zoomText, this.f_96543_ / 2, this.f_96544_ - 35, 0xFF4A88C7);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Колесо мыши меняет масштаб
        float zoomSpeed = 0.25f;
        scale += delta * zoomSpeed;
        scale = Mth.m_14036_(scale, MIN_SCALE, MAX_SCALE); // Ограничиваем зум
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) { // ЛКМ: Начало перетаскивания
            isDragging = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        } else if (button == 1) { // ПКМ: Выход
            Minecraft.m_91087_().m_91152_(this.parentScreen);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isDragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDragging && button == 0) {
            offsetX += (float) (mouseX - lastMouseX);
            offsetY += (float) (mouseY - lastMouseY);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // Escape
            Minecraft.m_91087_().m_91152_(this.parentScreen);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_R) { // Клавиша 'R' для сброса
            scale = 1.0f;
            offsetX = 0;
            offsetY = 0;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return false; }
}
