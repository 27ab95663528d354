/*
 * Shows a short on-screen preview of the newest saved screenshot after the hotbar is drawn. On
 * each render pass the hook compares ClipboardHelper.lastSavedFile with the file it last showed. A
 * new file restarts the clock and loads its image into a texture. The preview then flies from the
 * bounds given to setInitialBounds into the bottom-right corner, rests there, and slides out,
 * after which its texture is released. All state is static and shared by these methods.
 */
package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.FileInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ScreenshotAnimator {

    /**
     * Last file picked up from ClipboardHelper; it is kept after the texture is released, so the
     * same file is not shown a second time.
     */
    private static File currentlyDisplayingFile = null;
    private static ResourceLocation texture = null;
    /**
     * Wall-clock time in milliseconds when the current file was picked up; every phase below is
     * measured from it.
     */
    private static long showTime = 0;

    // Координаты "откуда" прилетит
    public static int startX = 0;
    public static int startY = 0;
    public static int startW = 0;
    public static int startH = 0;

    // Тайминги анимации (в миллисекундах)
    private static final int ANIM_IN_TIME = 600;  // 0 -> 0.6 сек
    /**
     * The three phases add up to 4000 ms; an elapsed time from 600 to 3600 ms inclusive draws the
     * preview at rest.
     */
    private static final int IDLE_TIME = 3000;    // висит 3 сек
    private static final int ANIM_OUT_TIME = 400; // улет

    // Задает точку старта анимации
    public static void setInitialBounds(int x, int y, int w, int h) {
        // Nothing in this class resets these, so a later screenshot without a new call starts from
        // the previous bounds.
        startX = x;
        startY = y;
        startW = w;
        startH = h;
    }

    @SubscribeEvent
    public static void onRenderHUD(RenderGuiOverlayEvent.Post event) {
        // Draw once per pass, after the overlay whose id path is "hotbar"; events for every other
        // overlay are ignored.
        if (!event.getOverlay().id().m_135815_().equals("hotbar")) return;

        if (ClipboardHelper.lastSavedFile != null && !ClipboardHelper.lastSavedFile.equals(currentlyDisplayingFile)) {
            currentlyDisplayingFile = ClipboardHelper.lastSavedFile;
            showTime = System.currentTimeMillis();
            // The file is read here, on the render call, before anything below is drawn; the
            // texture itself is registered later by the task queued in loadTexture.
            loadTexture(currentlyDisplayingFile);
        }

        if (texture == null) return;

        long elapsed = System.currentTimeMillis() - showTime;
        long totalTime = ANIM_IN_TIME + IDLE_TIME + ANIM_OUT_TIME;

        // After 4000 ms the texture is released and set to null, so the check above keeps
        // returning early until a different file arrives.
        if (elapsed > totalTime) {
            Minecraft.m_91087_().m_91097_().m_118513_(texture);
            texture = null;
            return;
        }

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();

        // --- КОНЕЧНАЯ ПОЗИЦИЯ (Где висит картинка) ---
        int targetW = 160;
        int targetH = 90;
        // Example: on a 480x270 scaled screen the resting box is at x 310, y 170, 10 px from the
        // right and bottom edges.
        int targetX = screenWidth - targetW - 10;
        int targetY = screenHeight - targetH - 10;

        // --- РАСЧЕТ ТЕКУЩЕЙ ПОЗИЦИИ ---
        float currentX = targetX;
        float currentY = targetY;
        float currentW = targetW;
        float currentH = targetH;

        // Fly-in phase. Example: at 300 ms progress is 0.5 and ease is 1 - 0.5^4 = 0.9375, so the
        // box has covered about 94% of the way from start to target.
        if (elapsed < ANIM_IN_TIME) {
            // 1. ПРИЛЕТ
            float progress = (float) elapsed / ANIM_IN_TIME;
            // Кривая ease-out (быстро вначале, медленно в конце для мягкости)
            float ease = (float) (1 - Math.pow(1 - progress, 4));

            // Если startW/H не заданы (0), начинаем из центра экрана как fallback
            int sX = (startW > 0) ? startX : screenWidth / 2;
            // Only startW decides sX and sW, and only startH decides sY and sH, so a zero width
            // alone still sends x back to the screen centre.
            int sY = (startH > 0) ? startY : screenHeight / 2;
            int sW = (startW > 0) ? startW : targetW; // Стартуем с исходным размером (или конечным, если 0)
            int sH = (startH > 0) ? startH : targetH;

            // Интерполяция
            currentX = sX + (targetX - sX) * ease;
            currentY = sY + (targetY - sY) * ease;
            currentW = sW + (targetW - sW) * ease;
            currentH = sH + (targetH - sH) * ease;

        } else if (elapsed > ANIM_IN_TIME + IDLE_TIME) {
            // 3. УЛЕТ
            long outElapsed = elapsed - (ANIM_IN_TIME + IDLE_TIME);
            // Exit phase; width and height stay at 160x90 here. Example: 200 ms in, progress is
            // 0.5 and ease 0.25, so x grows by (160 + 50) * 0.25 = 52.5 px.
            float progress = Math.min(1f, (float) outElapsed / ANIM_OUT_TIME);
            // ease-in (ускорение)
            float ease = progress * progress;

            // Улетаем по диагонали вниз-вправо
            currentX = targetX + (targetW + 50) * ease;
            // At the end of the phase the box has moved 50 px more than its own width and height,
            // off the bottom-right corner.
            currentY = targetY + (targetH + 50) * ease;
        }

        // --- ОТРИСОВКА ---

        GuiGraphics g = event.getGuiGraphics();

        // 1. Фон (рисуем в текущих координатах)
        RenderSystem.enableBlend();

        // Полупрозрачный черный фон
        g.m_280509_((int) currentX - 2, (int) currentY - 2, (int) (currentX + currentW) + 2, (int) (currentY + currentH) + 2, 0xAA000000);

        // Рамка (тонкая, синяя)
        g.m_280637_((int) currentX - 1, (int) currentY - 1, (int) currentW + 2, (int) currentH + 2, 0xFF4A88C7);

        // 2. Картинка (рисуем поверх фона, с учетом размеров)
        g.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);

        // blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) растягивает текстуру в (currentW, currentH)
        g.m_280163_(texture, (int)currentX, (int)currentY, 0, 0, (int)currentW, (int)currentH, (int)currentW, (int)currentH);

        // The drawing above layers a backing 2 px larger than the image on each side, an outline 1
        // px outside the image, then the image stretched to the current size; blending is turned
        // off once all three are done.
        RenderSystem.disableBlend();
    }

    /**
     * Decodes the image on the calling thread, then queues texture creation on the game's main
     * executor. A failure while opening or decoding is printed and nothing is queued.
     */
    private static void loadTexture(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            NativeImage img = NativeImage.m_85058_(fis);
            Minecraft.m_91087_().execute(() -> {
                DynamicTexture dynTex = new DynamicTexture(img);
                // The previous texture is released inside the queued task, just before the new one
                // replaces it, so only one preview texture is held at a time.
                if (texture != null) Minecraft.m_91087_().m_91097_().m_118513_(texture);
                // The returned ResourceLocation, named "anim_" plus the file name, is what the
                // render hook draws and later releases.
                texture = Minecraft.m_91087_().m_91097_().m_118490_("anim_" + file.getName(), dynTex);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
