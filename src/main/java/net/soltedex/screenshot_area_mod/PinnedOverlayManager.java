/*
 * Keeps pinned images in one shared static list, draws them after the hotbar overlay and over
 * every screen except the gallery, and lets the player move, resize or remove them with the mouse.
 * Images are drawn in list order, and click tests run in reverse so the topmost image wins.
 * draggingImage is shared state: a left press on an image sets it, mouse drags move it, scrolling
 * resizes it, and a left release clears it.
 */
package net.soltedex.screenshot_area_mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class PinnedOverlayManager {
    public static final List<PinnedImage> PINNED_IMAGES = new ArrayList<>();

    private static PinnedImage draggingImage = null;
    private static double dragOffsetX = 0;
    private static double dragOffsetY = 0;

    @SubscribeEvent
    public static void onRenderHUD(RenderGuiOverlayEvent.Post event) {
        // Drawing only after the overlay whose path is "hotbar" draws the pins once per HUD pass
        // instead of once per overlay.
        if (event.getOverlay().id().m_135815_().equals("hotbar")) {
            for (PinnedImage img : PINNED_IMAGES) {
                img.render(event.getGuiGraphics());
            }
        }
    }

    @SubscribeEvent
    public static void onRenderScreen(ScreenEvent.Render.Post event) {
        // Pins are not drawn on the gallery, so they never cover its thumbnails.
        if (event.getScreen() instanceof PinGalleryScreen) return;
        for (PinnedImage img : PINNED_IMAGES) {
            img.render(event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getScreen() instanceof PinGalleryScreen) return;
        double mx = event.getMouseX();
        double my = event.getMouseY();

        for (int i = PINNED_IMAGES.size() - 1; i >= 0; i--) {
            PinnedImage img = PINNED_IMAGES.get(i);
            if (img.isHovered(mx, my)) {
                if (event.getButton() == 1) {
                    // Right-clicking removes the pin and releases its texture; canceling the event
                    // keeps the screen underneath from also handling the click.
                    Minecraft.m_91087_().m_91097_().m_118513_(PINNED_IMAGES.remove(i).texture);
                    event.setCanceled(true);
                    return;
                } else if (event.getButton() == 0) {
                    draggingImage = img;
                    // Storing the grab offset keeps the same point of the image under the cursor
                    // while it is dragged.
                    dragOffsetX = mx - img.x;
                    dragOffsetY = my - img.y;
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onMouseDrag(ScreenEvent.MouseDragged.Pre event) {
        if (draggingImage != null) {
            // With the image at (10,10) grabbed at (30,25), the offset is (20,15), so dragging to
            // (100,80) places it at (80,65).
            draggingImage.x = (int)(event.getMouseX() - dragOffsetX);
            draggingImage.y = (int)(event.getMouseY() - dragOffsetY);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        if (event.getButton() == 0 && draggingImage != null) {
            draggingImage = null;
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (draggingImage != null) {
            double delta = event.getScrollDelta();
            float scaleSpeed = 15f;
            // One wheel step adds about 26 px of width and 15 px of height, roughly keeping 16:9,
            // so 240x135 becomes 266x150; only the width is bounds-checked.
            int newWidth = (int)(draggingImage.width + delta * scaleSpeed * 1.77f);
            int newHeight = (int)(draggingImage.height + delta * scaleSpeed);
            if (newWidth > 50 && newWidth < 1200) {
                draggingImage.width = newWidth;
                draggingImage.height = newHeight;
            }
            // Scrolling resizes only while an image is being held, and that scroll is consumed.
            event.setCanceled(true);
        }
    }
}
