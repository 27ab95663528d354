/*
 * Lists the newest PNG files from the game's screenshots folder as a scrollable three-column grid
 * and sends the chosen one to a Telegram contact or a Discord webhook with an optional caption.
 * Initialisation centres a fixed 420x320 window and starts thumbnail loading once; each thumbnail
 * is decoded off the main thread and registered as a texture back on it. Rendering and click
 * handling each recompute the same grid and button geometry, so a layout change must be made in
 * both. Leaving the screen releases every thumbnail texture and empties the list, which makes late
 * loads discard their images.
 */
package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.soltedex.screenshot_area_mod.Discord.DiscordUploader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class ScreenshotGalleryScreen extends Screen {

    /**
     * Window size in scaled GUI pixels; header and footer take 48 + 55 px of the height, leaving
     * 217 px for the grid.
     */
    private static final int WINDOW_W = 420;
    private static final int WINDOW_H = 320;
    private static final int HEADER_H = 48;
    private static final int FOOTER_H = 55;
    private static final int CORNER_RADIUS = 12; // радиус скругления

    private static final int COLOR_BG = 0xFF1E1E1E;
    private static final int COLOR_HEADER = 0xFF2A52BE;

    private static final int COLOR_HOVER_BORDER = 0xFF4A88C7;
    private static final int COLOR_SELECTED_BORDER = 0xFF4CAF50;

    private static final int COLOR_INPUT_BG = 0xFF2D2D2D;

    private final Screen parentScreen;
    /**
     * Its name is shown in the header and its chatId is the Telegram destination.
     */
    private final TelegramContactsScreen.Contact targetContact;

    /**
     * Top-left corner of the window, recomputed on every init so it stays centred.
     */
    private int windowX, windowY;

    /**
     * Preview entries in display order, newest file first; it also tells pending loads whether the
     * screen is still open.
     */
    private final List<PreviewItem> previews = new ArrayList<>();
    /**
     * Scroll distance in pixels, kept between 0 and maxScroll by the wheel handler.
     */
    private double scrollOffset = 0;
    /**
     * Recomputed on every render from the item count, so before the first frame any wheel scroll
     * clamps to 0.
     */
    private int maxScroll = 0;
    private EditBox captionInput;
    /**
     * Compared by identity; null hides the footer buttons.
     */
    private PreviewItem selectedItem = null;

    private MetadataExtractor.ScreenshotInfo currentInfo = null;
    /**
     * While set, the properties panel is drawn over everything, the wheel does nothing and the
     * next click only closes it.
     */
    private boolean showInfoOverlay = false;

    public ScreenshotGalleryScreen(Screen parent, TelegramContactsScreen.Contact contact) {
        super(Component.m_237113_("Gallery"));
        this.parentScreen = parent;
        this.targetContact = contact;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        windowX = (this.f_96543_ - WINDOW_W) / 2;
        windowY = (this.f_96544_ - WINDOW_H) / 2;

        // Init can run again, so images are loaded only while the list is still empty; a new
        // caption box is created on every call.
        if (previews.isEmpty()) loadImagesAsync();

        int inputWidth = 280;
        // The box sits at window x + 15, inside the 285 px dark field that render draws at x + 10.
        captionInput = new EditBox(this.f_96547_, windowX + 15, windowY + WINDOW_H - FOOTER_H + 17, inputWidth, 18, Component.m_237113_(""));
        captionInput.m_94199_(1024);
        captionInput.m_94182_(false);
        captionInput.m_94202_(0xFFFFFF);
        this.m_142416_(captionInput);
    }

    private void loadImagesAsync() {
        File folder = new File(Minecraft.m_91087_().f_91069_, "screenshots");
        if (!folder.exists() || !folder.isDirectory()) return;
        // Only names ending in lowercase ".png" are taken; listFiles returns null on an I/O error,
        // which the check below handles.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".png"));
        if (files == null) return;

        // Newest by modification time first, at most 45 files, which is 15 rows of three.
        Arrays.stream(files)
                .sorted(Comparator.comparingLong(File::lastModified).reversed())
                .limit(45)
                .forEach(file -> {
                    PreviewItem item = new PreviewItem(file);
                    // Items are added right away so the grid shows placeholders while decoding
                    // runs on the common pool.
                    previews.add(item);
                    CompletableFuture.runAsync(() -> {
                        try (FileInputStream fis = new FileInputStream(file)) {
                            NativeImage img = NativeImage.m_85058_(fis);
                            Minecraft.m_91087_().execute(() -> {
                                // The list is emptied when the screen is left, so a load finishing
                                // after that closes its image instead of registering a texture.
                                if (!previews.contains(item)) { img.close(); return; } // галерея уже закрыта
                                DynamicTexture tex = new DynamicTexture(img);
                                // Texture names may only use lowercase letters, digits and . _ -,
                                // so the name is lowercased and other characters become
                                // underscores, e.g. "My Shot (2).png" gives
                                // "gallery_my_shot__2_.png".
                                item.texture = Minecraft.m_91087_().m_91097_().m_118490_("gallery_" + file.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_"), tex);
                            });
                        } catch (Exception e) { e.printStackTrace(); }
                    });
                });
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // 1. Фон окна
        drawRoundedRect(graphics, windowX, windowY, WINDOW_W, WINDOW_H, CORNER_RADIUS, COLOR_BG);

        // Шапка
        drawRoundedRect(graphics, windowX, windowY, WINDOW_W, HEADER_H, CORNER_RADIUS, COLOR_HEADER);
        graphics.m_280137_(this.f_96547_, "Отправить: " + targetContact.name, windowX + WINDOW_W/2, windowY + 18, 0xFFFFFF);

        // Кнопка назад
        boolean hoverBack = mouseX >= windowX + 10 && mouseX <= windowX + 30 && mouseY >= windowY + 10 && mouseY <= windowY + 30;
        // Back button area is the 20x20 square from window offset 10 to 30, the same square the
        // click handler tests.
        graphics.m_280509_(windowX+10, windowY+10, windowX+30, windowY+30, hoverBack ? 0xFF3B6A99 : 0x00000000);
        graphics.m_280488_(this.f_96547_, "←", windowX + 16, windowY + 16, 0xFFFFFF);

        // 2. Сетка (скроллинг)
        int listY = windowY + HEADER_H;
        int listHeight = WINDOW_H - HEADER_H - FOOTER_H;
        // Everything up to the call that switches scissoring off is clipped to the list band, so
        // rows that partly scroll out are cut at its edges.
        graphics.m_280588_(windowX, listY, windowX + WINDOW_W, listY + listHeight);

        int cols = 3;
        int itemW = 120;
        int itemH = 68;
        // With three 120 px tiles in a 400 px row the gap is (400 - 360) / 4 = 10, so columns
        // start at window x + 20, 150 and 280 and the row stride is 68 + 12 = 80 px.
        int gapX = (400 - (cols * itemW)) / (cols + 1);
        int gapY = 12;

        int gridX = windowX + 10 + gapX;
        // Scrolling shifts every row up by scrollOffset, after a 10 px top padding.
        int gridY = listY + 10 - (int)scrollOffset;

        for (int i = 0; i < previews.size(); i++) {
            PreviewItem item = previews.get(i);
            int col = i % cols;
            int row = i / cols;

            int drawX = gridX + col * (itemW + gapX);
            int drawY = gridY + row * (itemH + gapY);

            // Отрисовка в пределах видимости
            if (drawY + itemH > listY && drawY < listY + listHeight) {
                // Only tiles at least partly inside the band get here; hover uses the unscaled
                // tile rectangle, the same one the click handler tests.
                boolean hovered = mouseX >= drawX && mouseX <= drawX + itemW && mouseY >= drawY && mouseY <= drawY + itemH;
                boolean isSelected = (item == selectedItem);

                // --- ЛОГИКА ЭФФЕКТОВ ---
                // Если наведено — увеличиваем в 1.05 раза
                float scale = (hovered) ? 1.05f : 1.0f;

                // Hovered tile: 120 * 1.05 = 126 and 68 * 1.05 = 71.4, truncated to 71, then
                // shifted left by 3 and up by 1 to stay centred.
                int scaledW = (int)(itemW * scale);
                int scaledH = (int)(itemH * scale);
                int drawXScaled = drawX - (scaledW - itemW) / 2; // Центрируем
                int drawYScaled = drawY - (scaledH - itemH) / 2;

                // 1. ТЕНЬ (Drop Shadow)
                // Полупрозрачная подложка чуть больше превью
                drawRoundedRect(graphics, drawXScaled - 2, drawYScaled - 2, scaledW + 4, scaledH + 4, 6, 0x40000000);

                // 2. ОСНОВА (Thumbnail или Заглушка)
                if (item.texture != null) {
                    // Рисуем фон под картинкой (чтобы не просвечивало если PNG прозрачный)
                    drawRoundedRect(graphics, drawXScaled, drawYScaled, scaledW, scaledH, 4, 0xFFFFFFFF);

                    RenderSystem.enableBlend();
                    // The whole image is stretched to the tile size, whatever its aspect ratio.
                    graphics.m_280163_(item.texture, drawXScaled, drawYScaled, 0, 0, scaledW, scaledH, scaledW, scaledH);
                    RenderSystem.disableBlend();
                } else {
                    // Рисуем заглушку (Плейсхолдер), пока грузится
                    drawRoundedRect(graphics, drawXScaled, drawYScaled, scaledW, scaledH, 4, 0xFF333333);
                }

                // 3. ИКОНКА PLAY (если видео)
                if (item.isVideo) {
                    int iconSize = 24;
                    // Рисуем треугольник играть (белым)
                    drawPlayIcon(graphics, drawXScaled + scaledW / 2, drawYScaled + scaledH / 2, iconSize);
                }

                // 4. РАМКА (Selection Border)
                if (isSelected) {
                    // Selection draws two outlines, 2 and 3 px outside the tile, so it reads
                    // thicker than the 1 px hover outline.
                    graphics.m_280637_(drawXScaled - 2, drawYScaled - 2, scaledW + 4, scaledH + 4, COLOR_SELECTED_BORDER);
                    graphics.m_280637_(drawXScaled - 3, drawYScaled - 3, scaledW + 6, scaledH + 6, COLOR_SELECTED_BORDER);
                } else if (hovered) {
                    graphics.m_280637_(drawXScaled - 1, drawYScaled - 1, scaledW + 2, scaledH + 2, COLOR_HOVER_BORDER);
                }
            }
        }

        // Example: 45 items give 15 rows of 80 px, 1200 px of content; maxScroll is 1200 - 217 +
        // 20 = 1003.
        int totalRows = (int)Math.ceil((double)previews.size() / cols);
        maxScroll = Math.max(0, (totalRows * (itemH + gapY)) - listHeight + 20);
        graphics.m_280618_(); // Выключаем скиссор

        // Скроллбар
        if (maxScroll > 0) {
            // Thumb height is the visible share of the content times the band height, about 217 /
            // 1200 * 217 = 39 px in that example, and it moves over the remaining 178 px in step
            // with scrollOffset / maxScroll.
            int scrollBarHeight = (int)((float)listHeight / (totalRows * (itemH + gapY)) * listHeight);
            int scrollBarY = listY + (int)((float)scrollOffset / maxScroll * (listHeight - scrollBarHeight));
            graphics.m_280509_(windowX + WINDOW_W - 12, scrollBarY, windowX + WINDOW_W - 6, scrollBarY + scrollBarHeight, 0xFF4A4A4A);
        }

        // 3. Футер
        graphics.m_280509_(windowX, windowY + WINDOW_H - FOOTER_H, windowX + WINDOW_W, windowY + WINDOW_H, COLOR_BG);

        // Поле ввода
        drawRoundedRect(graphics, windowX + 10, windowY + WINDOW_H - FOOTER_H + 13, 285, 26, 6, COLOR_INPUT_BG);

        // Рендерим EditBox поверх нашего фона
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // The hint shows only when the caption is empty and the box is not focused; it is drawn
        // after the widgets so it lies over the box.
        if (captionInput.m_94155_().isEmpty() && !captionInput.m_93696_()) {
            graphics.m_280056_(this.f_96547_, "Добавить подпись...", windowX + 15, windowY + WINDOW_H - FOOTER_H + 21, 0x888888, false);
        }

        // Кнопки
        if (selectedItem != null) {
            // Buttons exist only while a tile is selected. Spans from the window's right edge:
            // info -120..-90, TG -85..-50, DS -45..-10, all 26 px tall; the click handler repeats
            // these numbers.
            int sendBtnY = windowY + WINDOW_H - FOOTER_H + 13;
            int btnW = 35;
            int infoBtnW = 30;

            // Кнопка Инфо (i)
            int infoBtnX = windowX + WINDOW_W - 120;
            // Кнопка TG
            int tgBtnX = windowX + WINDOW_W - 85;
            // Кнопка DS
            int dsBtnX = windowX + WINDOW_W - 45;

            boolean hoverInfo = mouseX >= infoBtnX && mouseX <= infoBtnX + infoBtnW && mouseY >= sendBtnY && mouseY <= sendBtnY + 26;
            boolean hoverTg = mouseX >= tgBtnX && mouseX <= tgBtnX + btnW && mouseY >= sendBtnY && mouseY <= sendBtnY + 26;
            boolean hoverDs = mouseX >= dsBtnX && mouseX <= dsBtnX + btnW && mouseY >= sendBtnY && mouseY <= sendBtnY + 26;

            drawRoundedRect(graphics, infoBtnX, sendBtnY, infoBtnW, 26, 6, hoverInfo ? 0xFF4A4A4A : COLOR_INPUT_BG);
            graphics.m_280137_(this.f_96547_, "i", infoBtnX + 15, sendBtnY + 9, 0xFFFFFFFF);

            drawRoundedRect(graphics, tgBtnX, sendBtnY, btnW, 26, 6, hoverTg ? 0xFF3B6A99 : COLOR_HEADER);
            graphics.m_280137_(this.f_96547_, "TG", tgBtnX + 17, sendBtnY + 9, 0xFFFFFFFF);

            drawRoundedRect(graphics, dsBtnX, sendBtnY, btnW, 26, 6, hoverDs ? 0xFF5865F2 : COLOR_HEADER);
            graphics.m_280137_(this.f_96547_, "DS", dsBtnX + 17, sendBtnY + 9, 0xFFFFFFFF);
        }

        // Drawn last so the dimmed full-screen layer and the 320x190 panel cover the grid and
        // footer.
        if (showInfoOverlay && currentInfo != null) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);
            int infoW = 320;
            int infoH = 190;
            int infoX = (this.f_96543_ - infoW) / 2;
            int infoY = (this.f_96544_ - infoH) / 2;

            drawRoundedRect(graphics, infoX, infoY, infoW, infoH, 10, COLOR_BG);
            drawRoundedRect(graphics, infoX, infoY, infoW, 30, 10, COLOR_HEADER);

            graphics.m_280137_(this.f_96547_, "СВОЙСТВА ФАЙЛА", infoX + infoW/2, infoY + 11, 0xFFFFFFFF);

            int textX = infoX + 15;
            int textY = infoY + 45;
            int gap = 16;
            int colorLabel = 0xFFAAAAAA;
            int colorValue = 0xFFFFFFFF;

            graphics.m_280056_(this.f_96547_, "Файл:", textX, textY, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.fileName, textX + 50, textY, colorValue, false);

            graphics.m_280056_(this.f_96547_, "Дата:", textX, textY + gap, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.date, textX + 50, textY + gap, colorValue, false);

            graphics.m_280056_(this.f_96547_, "Размер:", textX, textY + gap*2, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.fileSize + "  |  Res: " + currentInfo.resolution, textX + 50, textY + gap*2, colorValue, false);

            // A 1 px separator between the file facts and the author, world and coordinates;
            // values in that lower group start 60 px in instead of 50.
            graphics.m_280509_(infoX + 10, textY + gap*3 + 4, infoX + infoW - 10, textY + gap*3 + 5, 0x44FFFFFF);

            graphics.m_280056_(this.f_96547_, "Автор:", textX, textY + gap*4, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.player, textX + 60, textY + gap*4, 0xFFFFCC00, false);

            graphics.m_280056_(this.f_96547_, "Мир:", textX, textY + gap*5, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.dimension, textX + 60, textY + gap*5, colorValue, false);

            graphics.m_280056_(this.f_96547_, "Коорды:", textX, textY + gap*6, colorLabel, false);
            graphics.m_280056_(this.f_96547_, currentInfo.coordinates, textX + 60, textY + gap*6, 0xFF4CAF50, false);

            graphics.m_280137_(this.f_96547_, "[ Кликните в любом месте для закрытия ]", infoX + infoW/2, infoY + infoH - 20, 0xFF666666);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel is swallowed while the panel is open.
        if (showInfoOverlay) return true;
        // Each wheel step moves 20 px; a positive delta scrolls up toward 0, then the value is
        // clamped to [0, maxScroll].
        scrollOffset -= delta * 20;
        scrollOffset = Mth.m_14008_(scrollOffset, 0.0, maxScroll);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any mouse button closes the panel and the click goes no further.
        if (showInfoOverlay) {
            showInfoOverlay = false;
            return true;
        }

        // Back and footer buttons react only to button 0; other buttons go straight to the grid
        // test below.
        if (button == 0) {
            // Кнопка назад
            if (mouseX >= windowX + 10 && mouseX <= windowX + 30 && mouseY >= windowY + 10 && mouseY <= windowY + 30) {
                Minecraft.m_91087_().m_91152_(parentScreen);
                return true;
            }

            if (selectedItem != null) {
                int sendBtnY = windowY + WINDOW_H - FOOTER_H + 13;
                int infoBtnX = windowX + WINDOW_W - 120;
                int tgBtnX = windowX + WINDOW_W - 85;
                int dsBtnX = windowX + WINDOW_W - 45;

                boolean clickInfo = mouseX >= infoBtnX && mouseX <= infoBtnX + 30 && mouseY >= sendBtnY && mouseY <= sendBtnY + 26;
                boolean clickTg = mouseX >= tgBtnX && mouseX <= tgBtnX + 35 && mouseY >= sendBtnY && mouseY <= sendBtnY + 26;
                boolean clickDs = mouseX >= dsBtnX && mouseX <= dsBtnX + 35 && mouseY >= sendBtnY && mouseY <= sendBtnY + 26;

                if (clickInfo) {
                    // Metadata is read from the file again each time the panel is opened.
                    currentInfo = MetadataExtractor.extractInfo(selectedItem.file);
                    showInfoOverlay = true;
                    return true;
                }

                if (clickTg || clickDs) {
                    String caption = captionInput.m_94155_();

                    File fileToSend = selectedItem.file;
                    if (selectedItem.isVideo) {
                        // A video entry is the _thumb.png image beside a recording: every
                        // "_thumb.png" in the absolute path becomes ".avi", e.g. clip_thumb.png
                        // gives clip.avi; if that file is missing a toast says so and the screen
                        // stays open.
                        fileToSend = new File(fileToSend.getAbsolutePath().replace("_thumb.png", ".avi"));
                        if (!fileToSend.exists()) {
                            JarvisToast.show("ERROR", "AVI file not found");
                            return true;
                        }
                    }

                    if (clickTg) {
                        // Telegram goes to the contact's chatId; Discord uses the webhook from
                        // ModConfig. Either way the caption is sent as typed, possibly empty.
                        TelegramClient.sendFileAsync(fileToSend, targetContact.chatId, caption);
                        JarvisToast.show("TELEGRAM", "Uploading...");
                    } else {
                        DiscordUploader.uploadAsync(ModConfig.discordWebhook, fileToSend.toPath(), caption);
                        JarvisToast.show("DISCORD", "Uploading...");
                    }
                    // The screen closes right after the upload call and toast, without waiting for
                    // a result here.
                    Minecraft.m_91087_().m_91152_(parentScreen);
                    return true;
                }
            }
        }

        int listY = windowY + HEADER_H;
        int listHeight = WINDOW_H - HEADER_H - FOOTER_H;

        // Grid hits count only strictly inside the list band, so tiles scrolled under the header
        // or footer can't be picked.
        if (mouseY > listY && mouseY < listY + listHeight) {
            int cols = 3;
            int itemW = 120;
            int itemH = 68;
            int gapX = (400 - (cols * itemW)) / (cols + 1);
            int gapY = 12;

            int gridX = windowX + 10 + gapX;
            // Same geometry as in the render method; this gridY equals listY + 10 - scrollOffset
            // there.
            int gridY = windowY + HEADER_H + 10 - (int)scrollOffset;

            for (int i = 0; i < previews.size(); i++) {
                int col = i % cols;
                int row = i / cols;
                int drawX = gridX + col * (itemW + gapX);
                int drawY = gridY + row * (itemH + gapY);

                // Unscaled tile bounds, so the few pixels a hovered tile grows by at its edges are
                // not clickable.
                if (mouseX >= drawX && mouseX <= drawX + itemW && mouseY >= drawY && mouseY <= drawY + itemH) {
                    // Any button selects the tile; button 1 also opens the properties panel.
                    selectedItem = previews.get(i);
                    if (button == 1) {
                        currentInfo = MetadataExtractor.extractInfo(selectedItem.file);
                        showInfoOverlay = true;
                    }
                    return true;
                }
            }
        }
        // Clicks that hit nothing above go to the base screen, which passes them on to the caption
        // box.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * One grid tile: its file, its thumbnail texture once loaded (null until then, drawn as a grey
     * placeholder), and whether it stands for a video.
     */
    private static class PreviewItem {
        File file;
        ResourceLocation texture;
        boolean isVideo;

        PreviewItem(File file) {
            this.file = file;
            // Decided by name only: a PNG ending in _thumb.png is treated as a video thumbnail.
            this.isVideo = file.getName().endsWith("_thumb.png");
        }
    }

    // Метод для рисования треугольника Play
    private void drawPlayIcon(GuiGraphics g, int centerX, int centerY, int size) {
        // Берем матрицу позиции
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();

        // Builds one triangle in the current pose matrix, so it follows transforms on the graphics
        // stack. With size 24 the points are (cx-12, cy-12), (cx-12, cy+12), (cx+12, cy), a
        // right-pointing arrow in white at 80% alpha.
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_); // Position Color Shader

        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();

        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);

        bb.m_252986_(m, centerX - size/2f, centerY - size/2f, 0).m_85950_(1,1,1, 0.8f).m_5752_();
        bb.m_252986_(m, centerX - size/2f, centerY + size/2f, 0).m_85950_(1,1,1, 0.8f).m_5752_();
        bb.m_252986_(m, centerX + size/2f, centerY, 0).m_85950_(1,1,1, 0.8f).m_5752_();

        // Submits the three vertices; the begin call above must come first and each vertex must be
        // finished before this.
        t.m_85914_();

        RenderSystem.disableBlend();
    }

    @Override
    public void m_7861_() {
        // Releases every loaded thumbnail texture, then empties the list so loads still in flight
        // close their images instead of registering.
        for(PreviewItem item : previews) if(item.texture != null) Minecraft.m_91087_().m_91097_().m_118513_(item.texture);
        previews.clear();
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() { return false; }

    // Рисует прямоугольник; радиус скругления не учитывается
    private void drawRoundedRect(GuiGraphics graphics, int x, int y, int w, int h, int radius, int color) {
        graphics.m_280509_(x, y, x + w, y + h, color);
    }
}
