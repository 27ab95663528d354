/*
 * Shows the 30 most recently modified PNG files from the game directory's screenshots folder as a
 * scrollable three-column thumbnail grid inside a centered window that zooms in when it opens.
 * Each file is decoded on a background thread and becomes a texture back on the client thread, so
 * a grey placeholder is drawn until then. Left-clicking a loaded thumbnail adds its texture to
 * PinnedOverlayManager.PINNED_IMAGES and closes the screen; right-clicking opens a five-entry menu
 * for opening, renaming, editing, deleting or showing properties. The fields contextItem,
 * isRenaming and showInfoOverlay are shared by the draw, click, key and scroll handlers to decide
 * which layer gets input.
 */
package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public class PinGalleryScreen extends Screen {
    private static final int WINDOW_W = 420;
    private static final int WINDOW_H = 320;
    private static final int HEADER_H = 48;

    private final List<PreviewItem> previews = new ArrayList<>();
    /**
     * Pixel distance the grid is shifted up; m_6050_ clamps it to the range 0 to maxScroll.
     */
    private double scrollOffset = 0;
    /**
     * Recomputed on every draw, so it is 0 until the first frame; with 30 previews there are 10
     * rows of 80 px, giving 800 - 252 = 548.
     */
    private int maxScroll = 0;
    /**
     * The thumbnail the menu, rename box or properties panel acts on; non-null while isRenaming is
     * false means the context menu is open.
     */
    private PreviewItem contextItem = null;
    /**
     * Top-left corner of the context menu, moved left or up when the menu would run past the
     * screen edge.
     */
    private int cmX, cmY;
    private final int CM_WIDTH = 130;
    /**
     * Five options at 20 px each fill exactly this height.
     */
    private final int CM_HEIGHT = 100;

    private EditBox renameBox;
    private boolean isRenaming = false;

    /**
     * Filled by MetadataExtractor only when the properties option is chosen, and kept afterwards.
     */
    private MetadataExtractor.ScreenshotInfo currentInfo = null;
    private boolean showInfoOverlay = false;

    /**
     * Start of the zoom animation; m_6375_ also ignores clicks for the first 250 ms after this
     * time.
     */
    private long openTime;

    public PinGalleryScreen() { super(Component.m_237113_("Pin Gallery")); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.openTime = System.currentTimeMillis();
        // Existing entries are kept rather than loaded again, so running this method a second time
        // adds no duplicate thumbnails.
        if (previews.isEmpty()) loadImagesAsync();

        // Created at 0,0; the draw loop moves it every frame onto the thumbnail being renamed.
        renameBox = new EditBox(this.f_96547_, 0, 0, 116, 16, Component.m_237113_(""));
        renameBox.m_94199_(50);
        renameBox.m_94194_(false);
        this.m_142416_(renameBox);
    }

    /**
     * Placeholder items are added synchronously, newest first, so the grid order is fixed before
     * any image finishes decoding.
     */
    private void loadImagesAsync() {
        File folder = new File(Minecraft.m_91087_().f_91069_, "screenshots");
        if (!folder.exists()) return;
        // The suffix test is case-sensitive, so only names ending in lowercase ".png" are listed.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
        // listFiles returns null when the folder cannot be read or is not a directory.
        if (files == null) return;

        Arrays.stream(files).sorted(Comparator.comparingLong(File::lastModified).reversed()).limit(30).forEach(file -> {
            PreviewItem item = new PreviewItem(file);
            previews.add(item);
            // Only reading and decoding run off-thread; texture creation is posted back through
            // execute to the client thread.
            CompletableFuture.runAsync(() -> {
                try (FileInputStream fis = new FileInputStream(file)) {
                    NativeImage img = NativeImage.m_85058_(fis);
                    Minecraft.m_91087_().execute(() -> {
                        // PreviewItem has no equals, so this is an identity check: a late result
                        // for a removed or cleared item is closed and discarded.
                        if (!previews.contains(item)) { img.close(); return; } // галерея уже закрыта или файл удален
                        DynamicTexture tex = new DynamicTexture(img);
                        // The texture name is the lowercased file name with every character
                        // outside a-z, 0-9, '.', '_' and '-' replaced, e.g. "My Shot.png" becomes
                        // "pin_my_shot.png".
                        item.texture = Minecraft.m_91087_().m_91097_().m_118490_("pin_" + file.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_"), tex);
                    });
                } catch (Exception ignored) {}
            });
        });
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // Ease-out cubic zoom-in over the first 250 ms after opening
        float progress = Math.min(1.0F, (System.currentTimeMillis() - openTime) / 250f);
        // At 125 ms progress is 0.5, so the scale is 1 - 0.5³ = 0.875.
        float animScale = (float) (1.0 - Math.pow(1.0 - progress, 3.0));

        PoseStack pose = graphics.m_280168_();
        // Scaling is done about the screen center by translating there, scaling, and translating
        // back; the pose is popped before the info panel is drawn.
        pose.m_85836_();
        pose.m_252880_(this.f_96543_ / 2f, this.f_96544_ / 2f, 0);
        pose.m_85841_(animScale, animScale, 1.0f);
        pose.m_252880_(-this.f_96543_ / 2f, -this.f_96544_ / 2f, 0);

        int windowX = (this.f_96543_ - WINDOW_W) / 2;
        int windowY = (this.f_96544_ - WINDOW_H) / 2;

        graphics.m_280509_(windowX, windowY, windowX + WINDOW_W, windowY + WINDOW_H, 0xFF1E1E1E);
        graphics.m_280509_(windowX, windowY, windowX + WINDOW_W, windowY + HEADER_H, 0xFF2A52BE);

        // This 20x20 close hit box must match the one tested in m_6375_.
        boolean hoverClose = mouseX >= windowX + WINDOW_W - 30 && mouseX <= windowX + WINDOW_W - 10 && mouseY >= windowY + 14 && mouseY <= windowY + 34;
        graphics.m_280056_(this.f_96547_, "✖", windowX + WINDOW_W - 25, windowY + 20, hoverClose ? 0xFFF44336 : 0xFFFFFFFF, true);
        graphics.m_280137_(this.f_96547_, "ЛКМ: Закрепить | ПКМ: Меню", windowX + WINDOW_W / 2, windowY + 18, 0xFFFFFF);

        int listY = windowY + HEADER_H + 10;
        int listHeight = WINDOW_H - HEADER_H - 20;
        // Clips the grid to the list area below the header; the clip is ended right after the grid
        // loop.
        graphics.m_280588_(windowX, listY, windowX + WINDOW_W, listY + listHeight);

        int cols = 3;
        int itemW = 120;
        int itemH = 68;
        int gapX = 15;
        int gapY = 12;

        int gridX = windowX + gapX;
        // listHeight is 320 - 48 - 20 = 252 px, and scrolling moves the whole grid up by
        // scrollOffset.
        int gridY = listY - (int)scrollOffset;

        for (int i = 0; i < previews.size(); i++) {
            PreviewItem item = previews.get(i);
            int col = i % cols;
            int row = i / cols;
            // Cells step by 135 px across and 80 px down; item 4 is in column 1, row 1, at offsets
            // (135, 80).
            int drawX = gridX + col * (itemW + gapX);
            int drawY = gridY + row * (itemH + gapY);

            // The box follows its thumbnail even when that thumbnail is scrolled out of view.
            if (isRenaming && contextItem == item) {
                renameBox.m_252865_(drawX + 2);
                renameBox.m_253211_(drawY + itemH - 20);
            }

            // Only cells that at least partly overlap the visible list area are drawn.
            if (drawY + itemH > listY && drawY < listY + listHeight) {
                boolean hovered = mouseX >= drawX && mouseX <= drawX + itemW && mouseY >= drawY && mouseY <= drawY + itemH;

                if (item.texture != null) {
                    RenderSystem.enableBlend();
                    graphics.m_280163_(item.texture, drawX, drawY, 0, 0, itemW, itemH, itemW, itemH);
                    RenderSystem.disableBlend();
                } else {
                    graphics.m_280509_(drawX, drawY, drawX + itemW, drawY + itemH, 0xFF333333);
                }

                // The hover outline is suppressed while the menu or the rename box is active.
                if (hovered && contextItem == null && !isRenaming) graphics.m_280637_(drawX - 2, drawY - 2, itemW + 4, itemH + 4, 0xFF4CAF50);

                // The name strip is left out for the thumbnail being renamed, because the rename
                // box covers that spot.
                if (!isRenaming || contextItem != item) {
                    graphics.m_280509_(drawX, drawY + itemH - 15, drawX + itemW, drawY + itemH, 0x80000000);
                    // Names are cut to fit 116 px, the cell width minus a 2 px margin on each
                    // side.
                    String shortName = this.f_96547_.m_92854_(Component.m_237113_(item.file.getName()), itemW - 4).getString();
                    graphics.m_280056_(this.f_96547_, shortName, drawX + 2, drawY + itemH - 12, 0xFFFFFF, false);
                }
            }
        }

        int totalRows = (int) Math.ceil((double) previews.size() / cols);
        this.maxScroll = Math.max(0, (totalRows * (itemH + gapY)) - listHeight);
        graphics.m_280618_();

        // The two superclass draw calls here and below never both run, since the second one
        // requires isRenaming to be false.
        if (isRenaming) super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The menu is drawn after the grid so that it appears on top of the thumbnails.
        if (contextItem != null && !isRenaming) {
            graphics.m_280509_(cmX, cmY, cmX + CM_WIDTH, cmY + CM_HEIGHT, 0xFF2D2D2D);
            graphics.m_280637_(cmX - 1, cmY - 1, CM_WIDTH + 2, CM_HEIGHT + 2, 0xFF555555);
            drawMenuOption(graphics, mouseX, mouseY, 0, "🔍 Открыть", 0xFFFFFF);
            drawMenuOption(graphics, mouseX, mouseY, 1, "✏ Переименовать", 0xFFFFFF);
            drawMenuOption(graphics, mouseX, mouseY, 2, "🎨 Редактировать", 0xFFFFAA00);
            drawMenuOption(graphics, mouseX, mouseY, 3, "🗑 Удалить", 0xFFF44336);
            drawMenuOption(graphics, mouseX, mouseY, 4, "ℹ Свойства", 0xFF4CAF50);
        }

        if (!isRenaming && contextItem == null && !showInfoOverlay) super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Popping the pose here draws the info panel at full size, unaffected by the opening zoom.
        pose.m_85849_();

        if (showInfoOverlay && currentInfo != null) {
            // Dims the whole screen behind the properties panel.
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);
            int infoW = 320, infoH = 190;
            int infoX = (this.f_96543_ - infoW) / 2, infoY = (this.f_96544_ - infoH) / 2;

            graphics.m_280509_(infoX, infoY, infoX + infoW, infoY + infoH, 0xFF1E1E1E);
            graphics.m_280509_(infoX, infoY, infoX + infoW, infoY + 30, 0xFF2A52BE);
            graphics.m_280637_(infoX - 1, infoY - 1, infoW + 2, infoH + 2, 0xFF555555);

            graphics.m_280137_(this.f_96547_, "СВОЙСТВА ФАЙЛА", infoX + infoW / 2, infoY + 11, 0xFFFFFFFF);

            int textX = infoX + 15;
            int textY = infoY + 45;
            int gap = 16;
            int colorLabel = 0xFFAAAAAA;
            int colorValue = 0xFFFFFFFF;

            graphics.m_280056_(this.f_96547_, "Файл:", textX, textY, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.fileName, textX + 60, textY, colorValue, false);

            graphics.m_280056_(this.f_96547_, "Дата:", textX, textY + gap, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.date, textX + 60, textY + gap, colorValue, false);

            graphics.m_280056_(this.f_96547_, "Размер:", textX, textY + gap * 2, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.fileSize + "  |  Res: " + currentInfo.resolution, textX + 60, textY + gap * 2, colorValue, false);

            // A 1 px line separates the file facts from the player, world and coordinate rows.
            graphics.m_280509_(infoX + 10, textY + gap * 3 + 4, infoX + infoW - 10, textY + gap * 3 + 5, 0x44FFFFFF);

            graphics.m_280056_(this.f_96547_, "Автор:", textX, textY + gap * 4, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.player, textX + 70, textY + gap * 4, 0xFFFFCC00, false);

            graphics.m_280056_(this.f_96547_, "Мир:", textX, textY + gap * 5, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.dimension, textX + 70, textY + gap * 5, colorValue, false);

            graphics.m_280056_(this.f_96547_, "Коорды:", textX, textY + gap * 6, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.coordinates, textX + 70, textY + gap * 6, 0xFF4CAF50, false);

            graphics.m_280137_(this.f_96547_, "[ Кликните в любом месте для закрытия ]", infoX + infoW / 2, infoY + infoH - 20, 0xFF666666);
        }
    }

    /**
     * Option index n occupies rows cmY + 20n to cmY + 20n + 20, the same bands m_6375_ derives
     * from the click height.
     */
    private void drawMenuOption(GuiGraphics g, int mx, int my, int index, String text, int color) {
        int optY = cmY + (index * 20);
        boolean hovered = mx >= cmX && mx <= cmX + CM_WIDTH && my >= optY && my <= optY + 20;
        if (hovered) g.m_280509_(cmX, optY, cmX + CM_WIDTH, optY + 20, 0xFF4A88C7);
        g.m_280056_(this.f_96547_, text, cmX + 8, optY + 6, color, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicks are swallowed while the zoom runs, since the hit boxes below assume the window at
        // full scale.
        if (System.currentTimeMillis() - openTime < 250) return true;
        // Any click on the properties panel closes it and the menu, and is consumed.
        if (showInfoOverlay) { showInfoOverlay = false; contextItem = null; return true; }

        int windowX = (this.f_96543_ - WINDOW_W) / 2;
        int windowY = (this.f_96544_ - WINDOW_H) / 2;

        if (button == 0 && mouseX >= windowX + WINDOW_W - 30 && mouseX <= windowX + WINDOW_W - 10 && mouseY >= windowY + 14 && mouseY <= windowY + 34) {
            this.m_7379_();
            return true;
        }

        if (contextItem != null && !isRenaming) {
            // A click outside the open menu only closes it, so the same click never selects a
            // thumbnail.
            if (mouseX >= cmX && mouseX <= cmX + CM_WIDTH && mouseY >= cmY && mouseY <= cmY + CM_HEIGHT) {
                if (button == 0) {
                    // A click 47 px below cmY gives index 2, the edit option; a click on the
                    // bottom edge gives 5, which matches nothing and just closes the menu.
                    int optIndex = (int) ((mouseY - cmY) / 20);
                    if (optIndex == 0) Minecraft.m_91087_().m_91152_(new FullScreenImageScreen(this, contextItem.texture));
                    else if (optIndex == 1) {
                        isRenaming = true;
                        // replace strips ".png" wherever it occurs in the name, not just at the
                        // end.
                        renameBox.m_94144_(contextItem.file.getName().replace(".png", ""));
                        renameBox.m_94194_(true);
                        this.m_7522_(renameBox);
                    }
                    else if (optIndex == 2) Minecraft.m_91087_().m_91152_(new ImageEditorScreen(this, contextItem.file, contextItem.texture));
                    else if (optIndex == 3) {
                        // The list and texture are only touched if the file is actually deleted;
                        // otherwise the menu simply closes.
                        if (contextItem.file.delete()) {
                            previews.remove(contextItem);
                            // Removing the item from previews first makes a still-running decode
                            // for it discard its image instead of registering a texture.
                            if (contextItem.texture != null) Minecraft.m_91087_().m_91097_().m_118513_(contextItem.texture);
                            JarvisToast.show("Файл удален", "Скриншот стерт.");
                        }
                    } else if (optIndex == 4) {
                        currentInfo = MetadataExtractor.extractInfo(contextItem.file);
                        showInfoOverlay = true;
                    }
                }
                // The rename and properties options still need contextItem, so it is only cleared
                // for the other choices.
                if (!isRenaming && !showInfoOverlay) contextItem = null;
                return true;
            } else { contextItem = null; return true; }
        }

        if (isRenaming && button == 0) {
            // A left click outside the rename box commits the name; a click inside skips the grid
            // hit test and reaches the superclass handler.
            if (!renameBox.m_5953_(mouseX, mouseY)) { applyRename(); return true; }
        }

        int listY = windowY + HEADER_H + 10;
        int listHeight = WINDOW_H - HEADER_H - 20;
        if (mouseY > listY && mouseY < listY + listHeight && !isRenaming) {
            // These grid constants must match the ones in the draw method or clicks land on the
            // wrong thumbnail.
            int cols = 3, itemW = 120, itemH = 68, gapX = 15, gapY = 12;
            int gridX = windowX + gapX;
            int gridY = listY - (int) scrollOffset;

            for (int i = 0; i < previews.size(); i++) {
                int col = i % cols, row = i / cols;
                int drawX = gridX + col * (itemW + gapX);
                int drawY = gridY + row * (itemH + gapY);

                if (mouseX >= drawX && mouseX <= drawX + itemW && mouseY >= drawY && mouseY <= drawY + itemH) {
                    if (button == 1) {
                        contextItem = previews.get(i); cmX = (int) mouseX; cmY = (int) mouseY;
                        // Flips the menu left or up when it would run past the right or bottom
                        // screen edge.
                        if (cmX + CM_WIDTH > this.f_96543_) cmX -= CM_WIDTH;
                        if (cmY + CM_HEIGHT > this.f_96544_) cmY -= CM_HEIGHT;
                    } else if (button == 0) {
                        PreviewItem item = previews.get(i);
                        if (item.texture != null) {
                            // The texture is now shared with the pinned image, which is why
                            // m_7379_ leaves it registered.
                            PinnedOverlayManager.PINNED_IMAGES.add(new PinnedImage(item.texture, 10, 10, 240, 135));
                            this.m_7379_();
                            JarvisToast.show("Закреплено", "Перемещайте ЛКМ+Колесо");
                        }
                    }
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape or Enter closes the properties panel; other keys fall through to the checks
        // below.
        if (showInfoOverlay) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) {
                showInfoOverlay = false;
                contextItem = null;
                return true;
            }
        }
        if (isRenaming) {
            if (keyCode == GLFW.GLFW_KEY_ENTER) { applyRename(); return true; }
            // Escape cancels the rename without touching the file.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { isRenaming = false; renameBox.m_94194_(false); contextItem = null; return true; }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * A blank or whitespace-only name, an existing target or a failed renameTo leaves the file
     * unchanged; in every case rename mode ends and the menu state is cleared. Typing "beach"
     * targets "beach.png" in the same folder.
     */
    private void applyRename() {
        if (contextItem != null && !renameBox.m_94155_().trim().isEmpty()) {
            String newName = renameBox.m_94155_().trim() + ".png";
            File newFile = new File(contextItem.file.getParentFile(), newName);
            if (!newFile.exists() && contextItem.file.renameTo(newFile)) {
                // The texture keeps the resource name derived from the old file name; only the
                // stored file changes.
                contextItem.file = newFile;
                JarvisToast.show("Переименовано", "Новое имя: " + newName);
            }
        }
        isRenaming = false; renameBox.m_94194_(false); contextItem = null;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (showInfoOverlay) return true;
        // Each wheel step moves 20 px, and a positive delta moves toward the top of the list.
        scrollOffset = Mth.m_14008_(scrollOffset - (delta * 20), 0, maxScroll);
        return true;
    }

    @Override
    public void m_7379_() {
        // Закрепленные картинки держат свою текстуру, ее освобождает PinnedOverlayManager
        for (PreviewItem item : previews)
            if (item.texture != null && PinnedOverlayManager.PINNED_IMAGES.stream().noneMatch(p -> item.texture.equals(p.texture)))
                Minecraft.m_91087_().m_91097_().m_118513_(item.texture);
        // Clearing the list also makes any decode still in flight discard its image.
        previews.clear();
        super.m_7379_();
    }

    @Override public boolean m_7043_() { return false; }
    /**
     * The file is mutable so that a rename can update it in place, and the texture stays null
     * until loading succeeds.
     */
    private static class PreviewItem { File file; ResourceLocation texture; PreviewItem(File f) { this.file = f; } }
}
