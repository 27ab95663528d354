/*
 * Runs an in-game annotation editor over a screenshot file: the image is loaded once, scaled to
 * fit below a toolbar, and the user draws lines, arrows, rectangles, circles, text, emojis and
 * blur boxes on top. Each finished stroke becomes a DrawShape kept in screen coordinates, with an
 * undo list and a redo list. Rendering replays the shapes with the GUI helpers every frame. Saving
 * or copying bakes the shapes into an AWT image at full resolution, and saving then writes the
 * pixels back into the loaded image and its file.
 */
package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class ImageEditorScreen extends Screen {
    private final Screen parentScreen;
    private final File targetFile;
    private final ResourceLocation texture;
    /**
     * Stays null if the file cannot be read; this screen owns it and closes it in m_7379_.
     */
    private NativeImage loadedImage;

    /**
     * EMOJI and ERASER are click modes only: emojis are stored as TEXT shapes and the eraser
     * removes shapes, so neither appears as a stored shape tool.
     */
    private enum Tool { NONE, LINE, ARROW, RECT, CIRCLE, TEXT, EMOJI, BLUR, ERASER }
    private Tool currentTool = Tool.NONE;
    /**
     * Drag start and current point in screen pixels, valid only while isDrawing is true.
     */
    private int drawStartX, drawStartY, drawCurX, drawCurY;
    private boolean isDrawing = false;
    private boolean isTyping = false;
    private int textX, textY;
    private String activeText = "";
    /**
     * Copied into each new shape, so toggling the style later does not restyle shapes already
     * drawn.
     */
    private boolean usePixelated;
    /**
     * ARGB values with full alpha; the color menu and its hit test both index this array by
     * position.
     */
    private final int[] COLORS = {0xFFFF3333, 0xFF33FF33, 0xFF3333FF, 0xFFFFFF33, 0xFFFFFFFF, 0xFF111111, 0xFFFFAA00, 0xFFFF33FF};
    private int currentColor = COLORS[0];
    private boolean showColorMenu = false;
    private final String[] EMOJI_LIST = {"😂", "❤", "👍", "👎", "❓", "❗", "🔥", "☠", "★", "✔", "1\ufe0f\u20e3", "2\ufe0f\u20e3"};
    private String activeEmoji = "😂";
    private boolean showEmojiMenu = false;
    /**
     * Committed shapes in draw order; the last entry is drawn on top, undone first and hit first
     * by the eraser.
     */
    private final List<DrawShape> shapes = new ArrayList<>();
    private final List<DrawShape> redoStack = new ArrayList<>();
    /**
     * Image rectangle on screen, recomputed on every render and read by click handling and baking,
     * so both depend on the last rendered layout.
     */
    private int imgX, imgY, imgW, imgH;

    public ImageEditorScreen(Screen parentScreen, File file, ResourceLocation texture) {
        super(Component.m_237113_("Edit Image"));
        this.parentScreen = parentScreen;
        this.targetFile = file;
        this.texture = texture;
        // A failed read only prints the stack trace, leaving loadedImage null so render skips the
        // image.
        try (FileInputStream in = new FileInputStream(file)) { this.loadedImage = NativeImage.m_85058_(in); } catch (Exception e) {
            e.printStackTrace();
        }
        this.usePixelated = ModConfig.defaultPixelated;
        // Config index 1 to 4 picks line, arrow, rectangle or circle; any other value starts with
        // no tool.
        switch(ModConfig.defaultToolIndex) {
            case 1: currentTool = Tool.LINE; break;
            case 2: currentTool = Tool.ARROW; break;
            case 3: currentTool = Tool.RECT; break;
            case 4: currentTool = Tool.CIRCLE; break;
            default: currentTool = Tool.NONE; break;
        }
    }

    /**
     * A new shape invalidates the redo history, as in a linear undo model.
     */
    private void addShape(DrawShape shape) {
        shapes.add(shape);
        redoStack.clear();
    }

    /**
     * Moves the newest shape onto the redo list; does nothing when there is nothing to undo.
     */
    private void undo() {
        if (!shapes.isEmpty()) redoStack.add(shapes.remove(shapes.size() - 1));
    }

    /**
     * Pops the most recently undone shape back onto the shapes list; redo after undo restores
     * shapes in reverse undo order.
     */
    private void redo() {
        if (!redoStack.isEmpty()) shapes.add(redoStack.remove(redoStack.size() - 1));
    }

    /**
     * Each frame lays out the image, draws it, replays committed shapes, previews the shape being
     * dragged and the text being typed, then draws the toolbar and a tool glyph at the cursor.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        if (this.texture != null && this.loadedImage != null) {
            // Fits the image into the area below the 40-pixel toolbar band; e.g. on 854x480 a
            // 1920x1080 image has ratio 1.778 against 854/440 = 1.941, so height wins: imgH = 430,
            // imgW = 764, imgX = 45, imgY = 40 + 5 = 45.
            float screenRatio = (float) this.f_96543_ / (this.f_96544_ - 40);
            float imageRatio = (float) loadedImage.m_84982_() / loadedImage.m_85084_();
            if (screenRatio > imageRatio) {
                imgH = this.f_96544_ - 50;
                imgW = (int) (imgH * imageRatio);
            } else {
                imgW = this.f_96543_ - 20;
                imgH = (int) (imgW / imageRatio);
            }
            imgX = (this.f_96543_ - imgW) / 2;
            imgY = 40 + (this.f_96544_ - 40 - imgH) / 2;

            RenderSystem.enableBlend();
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.m_280163_(this.texture, imgX, imgY, 0.0F, 0.0F, imgW, imgH, imgW, imgH);
            RenderSystem.disableBlend();
            graphics.m_280637_(imgX - 1, imgY - 1, imgW + 2, imgH + 2, 0x88FFFFFF);
        }

        // Shapes, drag preview and typed text are drawn between m_280588_ over the image rectangle
        // and m_280618_, so the toolbar drawn afterwards is outside that bracket.
        graphics.m_280588_(imgX, imgY, imgX + imgW, imgY + imgH);
        for (DrawShape shape : shapes) {
            shape.renderGuiPreview(graphics, this.f_96547_);
        }
        if (isDrawing) {
            // Normalized box corners so a drag in any direction gives a positive width and height.
            int sx = Math.min(drawStartX, drawCurX), sy = Math.min(drawStartY, drawCurY);
            int ex = Math.max(drawStartX, drawCurX), ey = Math.max(drawStartY, drawCurY);
            if (usePixelated) switch(currentTool) {
                case LINE: drawPixelatedLine(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2); break;
                case ARROW: drawPixelatedArrow(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2); break;
                case RECT:
                    drawPixelatedLine(graphics, sx, sy, ex, sy, currentColor, 2);
                    drawPixelatedLine(graphics, ex, sy, ex, ey, currentColor, 2);
                    drawPixelatedLine(graphics, ex, ey, sx, ey, currentColor, 2);
                    drawPixelatedLine(graphics, sx, ey, sx, sy, currentColor, 2);
                    break;
                // The pixelated circle uses half the box width as its radius, so the box height
                // does not change its size.
                case CIRCLE: drawPixelatedCircle(graphics, sx + (ex - sx)/2, sy + (ey - sy)/2, (ex - sx)/2, currentColor, 2); break;
                case BLUR:
                    // Blur only shows a translucent 0x60000000 box here; real pixelation happens
                    // in bakePixelate.
                    graphics.m_280509_(sx, sy, ex, ey, 0x60000000);
                    break;
            } else switch(currentTool) {
                case LINE: drawLineEx(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2.0f); break;
                case ARROW:
                    drawLineEx(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2.0f);
                    drawArrowHead(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2.0f);
                    break;
                case RECT: graphics.m_280637_(sx, sy, ex - sx, ey - sy, currentColor); break;
                case CIRCLE: drawCircleOutline(graphics, sx, sy, ex - sx, ey - sy, currentColor, 2.0f); break;
                case BLUR:
                    graphics.m_280509_(sx, sy, ex, ey, 0x60000000);
                    break;
            }
        }
        if (isTyping) {
            // The cursor shows for the first 500 ms of every second, giving a one-second blink.
            String cursor = (System.currentTimeMillis() % 1000) < 500 ? "_" : "";
            graphics.m_280056_(this.f_96547_, activeText + cursor, textX, textY, currentColor, true);
        }
        graphics.m_280618_();
        renderToolbar(graphics, mouseX, mouseY);
        if (currentTool == Tool.ERASER) graphics.m_280137_(this.f_96547_, "🧼", mouseX, mouseY - 10, 0xFFFFFFFF);
        else if (currentTool == Tool.EMOJI && !isDrawing) graphics.m_280137_(this.f_96547_, activeEmoji, mouseX, mouseY - 10, currentColor);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a 550-pixel toolbar centered at y 5, its optional emoji and color rows 25 pixels
     * lower, then the buttons left to right.
     */
    private void renderToolbar(GuiGraphics g, int mouseX, int mouseY) {
        int tbW = 550; int tbX = (this.f_96543_ - tbW) / 2; int tbY = 5;
        g.m_280509_(tbX - 5, tbY - 2, tbX + tbW + 5, tbY + 20, 0xD0000000);
        g.m_280637_(tbX - 5, tbY - 2, tbW + 10, 22, 0xFF4A88C7);

        if (showEmojiMenu) {
            // Each emoji cell is 18 pixels wide starting at tbX + 4; m_6375_ uses the same spacing
            // for hit tests.
            int emY = tbY + 25; g.m_280509_(tbX, emY, tbX + (EMOJI_LIST.length * 18) + 4, emY + 18, 0xC0000000);
            for (int i = 0; i < EMOJI_LIST.length; i++) {
                int px = tbX + 4 + (i * 18);
                if (EMOJI_LIST[i].equals(activeEmoji)) { g.m_280509_(px - 2, emY + 2, px + 14, emY + 16, 0xFF4A88C7); }
                g.m_280056_(this.f_96547_, EMOJI_LIST[i], px, emY + 5, 0xFFFFFFFF, true);
            }
        }
        if (showColorMenu) {
            // The color row starts 380 pixels into the toolbar with 16-pixel cells and a 10-pixel
            // swatch; the current color gets a frame around its swatch.
            int colY = tbY + 25; int colX = tbX + 380; g.m_280509_(colX, colY, colX + (COLORS.length * 16) + 4, colY + 18, 0xC0000000);
            for (int i = 0; i < COLORS.length; i++) {
                int px = colX + 4 + (i * 16);
                if (COLORS[i] == currentColor) { g.m_280637_(px - 1, colY + 3, 12, 12, 0xFFFFFFFF); }
                g.m_280509_(px, colY + 4, px + 10, colY + 14, COLORS[i]);
            }
        }

        // Each button returns its width (text width + 6) and the gaps of 5, 15 and 20 pixels are
        // added here; m_6375_ repeats this exact sequence, so a change in one place must be
        // mirrored in the other.
        int btnX = tbX, btnY = tbY;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "↗ [A]", Tool.ARROW) + 5;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "/ [L]", Tool.LINE) + 5;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "⬜ [R]", Tool.RECT) + 5;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "◯ [C]", Tool.CIRCLE) + 5;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "T [T]", Tool.TEXT) + 5;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "☺ Смайл", Tool.EMOJI) + 5;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "💧 [B]", Tool.BLUR) + 15;

        String styleText = usePixelated ? "[🧱]" : "[✨]";
        btnX += drawToggleButton(g, mouseX, mouseY, btnX, btnY, styleText, usePixelated) + 5;

        // The color control has no tool, so its hover box comes from checkClick and a bar under
        // the label shows the current color.
        boolean hoverColor = checkClick(mouseX, mouseY, btnX, btnY, "Цвет");
        g.m_280056_(this.f_96547_, "Цвет", btnX + 3, btnY + 4, hoverColor ? 0xFFAAAAAA : 0xFFFFFFFF, true);
        g.m_280509_(btnX + 3, btnY + 14, btnX + this.f_96547_.m_92895_("Цвет") + 3, btnY + 16, currentColor);
        btnX += this.f_96547_.m_92895_("Цвет") + 6 + 15;

        btnX += drawToolButton(g, mouseX, mouseY, btnX, btnY, "🧼 Ластик", Tool.ERASER) + 20;

        // Save and cancel icons take fixed 15-pixel boxes, cancel starting 25 pixels after save.
        boolean hoverSave = mouseX >= btnX && mouseX <= btnX + 15 && mouseY >= btnY && mouseY <= btnY + 15;
        g.m_280056_(this.f_96547_, "💾", btnX, btnY + 4, hoverSave ? 0xFF4CAF50 : 0xFFFFFFFF, true);

        boolean hoverCancel = mouseX >= btnX + 25 && mouseX <= btnX + 40 && mouseY >= btnY && mouseY <= btnY + 15;
        g.m_280056_(this.f_96547_, "✖", btnX + 25, btnY + 4, hoverCancel ? 0xFFF44336 : 0xFFFFFFFF, true);
    }

    /**
     * Returns the button width so the caller can advance; the active tool is drawn in blue with an
     * underline, otherwise hover turns it gray.
     */
    private int drawToolButton(GuiGraphics g, int mx, int my, int x, int y, String text, Tool tool) {
        int w = this.f_96547_.m_92895_(text) + 6;
        boolean isHovered = mx >= x && mx <= x + w && my >= y && my <= y + 15;
        boolean isActive = currentTool == tool;
        int color = isActive ? 0xFF4A88C7 : (isHovered ? 0xFFAAAAAA : 0xFFFFFFFF);
        g.m_280056_(this.f_96547_, text, x + 3, y + 4, color, true);
        if (isActive) g.m_280509_(x + 3, y + 14, x + w - 3, y + 15, 0xFF4A88C7);
        return w;
    }

    /**
     * Same layout as drawToolButton, but highlighted in orange whenever the toggle is on rather
     * than when a tool matches.
     */
    private int drawToggleButton(GuiGraphics g, int mx, int my, int x, int y, String text, boolean state) {
        int w = this.f_96547_.m_92895_(text) + 6;
        boolean isHovered = mx >= x && mx <= x + w && my >= y && my <= y + 15;
        int color = state ? 0xFFFFAA00 : (isHovered ? 0xFFAAAAAA : 0xFFFFFFFF);
        g.m_280056_(this.f_96547_, text, x + 3, y + 4, color, true);
        if (state) g.m_280509_(x + 3, y + 14, x + w - 3, y + 15, 0xFFFFAA00);
        return w;
    }

    /**
     * Hit box is the text width plus 6 by 15 pixels high, the same box the button draw methods
     * use.
     */
    private boolean checkClick(int mx, int my, int btnX, int btnY, String text) {
        int w = this.f_96547_.m_92895_(text) + 6;
        return mx >= btnX && mx <= btnX + w && my >= btnY && my <= btnY + 15;
    }

    /**
     * Left clicks are checked in priority order: open menus, then the toolbar row, then the image
     * area; anything unhandled goes to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left click first commits pending text, so clicking elsewhere ends typing.
            if (isTyping) finishTyping();
            int tbW = 550; int tbX = (this.f_96543_ - tbW) / 2; int tbY = 5;
            // Menu rows span y from tbY + 25 to tbY + 43; a hit picks the item, closes the menu
            // and consumes the click.
            if (showEmojiMenu && mouseY >= tbY + 25 && mouseY <= tbY + 43) {
                for (int i = 0; i < EMOJI_LIST.length; i++) {
                    int px = tbX + 4 + (i * 18);
                    if (mouseX >= px - 2 && mouseX <= px + 14) { activeEmoji = EMOJI_LIST[i]; showEmojiMenu = false; return true; }
                }
            }
            if (showColorMenu && mouseY >= tbY + 25 && mouseY <= tbY + 43) {
                int colX = tbX + 380; for (int i = 0; i < COLORS.length; i++) {
                    int px = colX + 4 + (i * 16);
                    if (mouseX >= px && mouseX <= px + 10) { currentColor = COLORS[i]; showColorMenu = false; return true; }
                }
            }
            // A click that misses the menu items closes both menus before other handling.
            showEmojiMenu = false; showColorMenu = false;

            // Replays the toolbar layout from renderToolbar to find which button was clicked; each
            // step advances by width + 6 plus the same gap used when drawing.
            if (mouseY >= tbY && mouseY <= tbY + 15) {
                int bx = tbX;
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "↗ [A]")) { currentTool = Tool.ARROW; return true; }
                bx += this.f_96547_.m_92895_("↗ [A]") + 6 + 5;
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "/ [L]")) { currentTool = Tool.LINE; return true; }
                bx += this.f_96547_.m_92895_("/ [L]") + 6 + 5;
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "⬜ [R]")) { currentTool = Tool.RECT; return true; }
                bx += this.f_96547_.m_92895_("⬜ [R]") + 6 + 5;
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "◯ [C]")) { currentTool = Tool.CIRCLE; return true; }
                bx += this.f_96547_.m_92895_("◯ [C]") + 6 + 5;
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "T [T]")) { currentTool = Tool.TEXT; return true; }
                bx += this.f_96547_.m_92895_("T [T]") + 6 + 5;
                // Choosing the emoji tool also opens its picker row.
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "☺ Смайл")) { currentTool = Tool.EMOJI; showEmojiMenu = true; return true; }
                bx += this.f_96547_.m_92895_("☺ Смайл") + 6 + 5;
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "💧 [B]")) { currentTool = Tool.BLUR; return true; }
                bx += this.f_96547_.m_92895_("💧 [B]") + 6 + 15;

                String styleText = usePixelated ? "[🧱]" : "[✨]";
                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, styleText)) { usePixelated = !usePixelated; return true; }
                bx += this.f_96547_.m_92895_(styleText) + 6 + 5;

                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "Цвет")) { showColorMenu = true; return true; }
                bx += this.f_96547_.m_92895_("Цвет") + 6 + 15;

                if (checkClick((int)mouseX, (int)mouseY, bx, tbY, "🧼 Ластик")) { currentTool = Tool.ERASER; return true; }
                bx += this.f_96547_.m_92895_("🧼 Ластик") + 6 + 20;

                // Save and cancel have no labels to measure, so they use the same fixed boxes as
                // in renderToolbar.
                if (mouseX >= bx && mouseX <= bx + 15) { saveFileAndClose(); return true; }
                if (mouseX >= bx + 25 && mouseX <= bx + 40) { this.m_7379_(); return true; }
            }

            // Clicks on the image act by tool; with Tool.NONE nothing starts and the click goes to
            // the superclass.
            if (mouseX >= imgX && mouseX <= imgX + imgW && mouseY >= imgY && mouseY <= imgY + imgH) {
                if (currentTool == Tool.ERASER) { tryDeleteShape((int)mouseX, (int)mouseY); return true; }
                // Starts a text entry at the click point; characters arrive through m_5534_ and
                // are committed by finishTyping.
                if (currentTool == Tool.TEXT) { isTyping = true; activeText = ""; textX = (int)mouseX; textY = (int)mouseY; return true; }
                // An emoji is placed at once as a TEXT shape holding the emoji string, with zero
                // second point.
                if (currentTool == Tool.EMOJI) { addShape(new DrawShape(Tool.TEXT, (int)mouseX, (int)mouseY, 0, 0, activeEmoji, usePixelated, currentColor)); return true; }
                if (currentTool != Tool.NONE) {
                    drawStartX = (int)mouseX; drawCurX = (int)mouseX;
                    drawStartY = (int)mouseY; drawCurY = (int)mouseY;
                    isDrawing = true; return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Searches from the newest shape down and removes only the first whose padded bounding box
     * contains the point, so overlapping shapes are erased top first.
     */
    private void tryDeleteShape(int mx, int my) {
        int tolerance = 15;
        for (int i = shapes.size() - 1; i >= 0; i--) {
            DrawShape s = shapes.get(i);
            int bx1 = Math.min(s.x1, s.x2) - tolerance; int by1 = Math.min(s.y1, s.y2) - tolerance;
            int bx2 = Math.max(s.x1, s.x2) + tolerance; int by2 = Math.max(s.y1, s.y2) + tolerance;
            // Text has no second point, so its box is fixed: 15 pixels above and left of the
            // anchor, 100 to the right and 20 down.
            if (s.tool == Tool.TEXT) { bx1 = s.x1 - tolerance; by1 = s.y1 - tolerance; bx2 = s.x1 + 100; by2 = s.y1 + 20; }
            if (mx >= bx1 && mx <= bx2 && my >= by1 && my <= by2) { shapes.remove(i); return; }
        }
    }

    /**
     * While a drag is active, only the current end point follows the mouse; the start stays fixed.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDrawing) { drawCurX = (int)mouseX; drawCurY = (int)mouseY; return true; }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && isDrawing) {
            isDrawing = false;
            // A drag must move more than 2 pixels on some axis to become a shape, so plain clicks
            // leave nothing behind.
            if (Math.abs(drawCurX - drawStartX) > 2 || Math.abs(drawCurY - drawStartY) > 2) addShape(new DrawShape(currentTool, drawStartX, drawStartY, drawCurX, drawCurY, "", usePixelated, currentColor));
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * While typing, characters passing the m_136188_ filter are appended; others fall through.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (isTyping) { if (SharedConstants.m_136188_(codePoint)) { activeText += codePoint; return true; } }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (isTyping) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !activeText.isEmpty()) activeText = activeText.substring(0, activeText.length() - 1);
            // While typing every key press is consumed, so tool hotkeys and Enter-to-save are
            // inactive; Enter and Escape only commit the text.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE) finishTyping(); return true;
        }
        // With the m_96637_ modifier, Z undoes or, when m_96638_ also holds, redoes, and C copies;
        // without it letters pick tools.
        if (Screen.m_96637_()) {
            if (keyCode == GLFW.GLFW_KEY_Z) { if (Screen.m_96638_()) redo(); else undo(); return true; }
            if (keyCode == GLFW.GLFW_KEY_C) { copyToClipboardOnly(); return true; }
        } else {
            switch(keyCode) {
                case GLFW.GLFW_KEY_L: currentTool = Tool.LINE; return true;
                case GLFW.GLFW_KEY_A: currentTool = Tool.ARROW; return true;
                case GLFW.GLFW_KEY_R: currentTool = Tool.RECT; return true;
                // Plain C selects the circle tool, while C with the modifier copies.
                case GLFW.GLFW_KEY_C: currentTool = Tool.CIRCLE; return true;
                case GLFW.GLFW_KEY_T: currentTool = Tool.TEXT; return true;
                case GLFW.GLFW_KEY_B: currentTool = Tool.BLUR; return true;
                case GLFW.GLFW_KEY_ENTER: saveFileAndClose(); return true;
            }
        }
        // Escape closes the screen, discarding shapes that were not saved.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.m_7379_(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Commits the typed text as a shape unless it is blank; the state is reset either way, so
     * calling it when not typing is harmless.
     */
    private void finishTyping() {
        if (isTyping && !activeText.trim().isEmpty()) addShape(new DrawShape(Tool.TEXT, textX, textY, 0, 0, activeText, usePixelated, currentColor));
        isTyping = false; activeText = "";
    }

    /**
     * Commits pending text first so it is part of the copied image; the screen stays open and the
     * file is untouched.
     */
    private void copyToClipboardOnly() {
        finishTyping();
        BufferedImage tempImage = createBakedImage();
        ClipboardHelper.copyImageToClipboard(tempImage);
        JarvisToast.show("Скопировано", "Отредактированный скриншот в буфере (Ctrl+C)");
    }

    private void saveFileAndClose() {
        // With no shapes the file is not rewritten and the screen just closes.
        finishTyping(); if (shapes.isEmpty()) { this.m_7379_(); return; }
        BufferedImage finalImage = createBakedImage();
        int w = finalImage.getWidth(); int h = finalImage.getHeight();
        // NativeImage stores pixels as ABGR, BufferedImage as ARGB
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = finalImage.getRGB(x, y);
                int a = (argb >> 24) & 0xFF; int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF; int b = argb & 0xFF;
                // Swaps red and blue; e.g. ARGB 0xFFFF3333 gives a=FF, r=FF, g=33, b=33 and
                // becomes 0xFF3333FF.
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                loadedImage.m_84988_(x, y, abgr);
            }
        }
        try {
            // On failure the method returns before closing, so the editor and its shapes remain
            // for another attempt.
            loadedImage.m_85056_(this.targetFile);
            JarvisToast.show("Сохранено", "Изменения успешно вшиты в картинку");
        } catch (Exception e) { e.printStackTrace(); JarvisToast.show("Ошибка", "Не удалось сохранить: " + e.getMessage()); return; }
        this.m_7379_();
    }

    /**
     * Copies the loaded pixels into a new ARGB image and, when shapes exist, draws them scaled
     * from screen size to image size.
     */
    private BufferedImage createBakedImage() {
        int w = loadedImage.m_84982_(); int h = loadedImage.m_85084_();
        BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Reverse of the swap in saveFileAndClose: the low byte becomes red and bits 16 to
                // 23 become blue.
                int abgr = loadedImage.m_84985_(x, y);
                int a = (abgr >> 24) & 0xFF; int b = (abgr >> 16) & 0xFF; int g = (abgr >> 8) & 0xFF; int r = abgr & 0xFF;
                int argb = (a << 24) | (r << 16) | (g << 8) | b; bimg.setRGB(x, y, argb);
            }
        }
        // Without shapes the plain converted copy is returned and no Graphics2D is created.
        if (shapes.isEmpty()) return bimg;
        Graphics2D g2d = bimg.createGraphics();
        // shapes are stored in screen coordinates; scale them up to the image's real size
        double realScale = (double) w / imgW; g2d.scale(realScale, realScale);

        for (DrawShape s : shapes) {
            // Each shape sets its own hints, stroke and font, since the Graphics2D state would
            // otherwise carry over from the previous shape.
            if (s.isPixelated) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g2d.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
                g2d.setFont(new Font("Monospaced", Font.BOLD, 18));
            } else {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2d.setFont(new Font("SansSerif", Font.BOLD, 18));
            }
            g2d.setColor(new Color(s.color, true));
            // Shape points are shifted to be relative to the image's top-left corner on screen
            // before the scale applies.
            int tX1 = s.x1 - imgX; int tY1 = s.y1 - imgY; int tX2 = s.x2 - imgX; int tY2 = s.y2 - imgY;
            int sx = Math.min(tX1, tX2), sy = Math.min(tY1, tY2);
            int sw = Math.abs(tX2 - tX1), sh = Math.abs(tY2 - tY1);

            switch(s.tool) {
                case LINE: g2d.drawLine(tX1, tY1, tX2, tY2); break;
                case ARROW: g2d.drawLine(tX1, tY1, tX2, tY2); drawAwtArrow(g2d, tX1, tY1, tX2, tY2); break;
                case RECT: g2d.drawRect(sx, sy, sw, sh); break;
                case CIRCLE: g2d.drawOval(sx, sy, sw, sh); break;
                // bakePixelate writes pixels directly and ignores the Graphics2D transform, so its
                // box is multiplied by realScale here; e.g. imgW 764 on a 1920-wide image gives a
                // factor of about 2.513.
                case BLUR: bakePixelate(bimg, (int)(sx * realScale), (int)(sy * realScale), (int)(sw * realScale), (int)(sh * realScale)); break;
                case TEXT:
                    // AWT's drawString takes y as the baseline, so the stored y is shifted down by
                    // 13, with a translucent black copy 1 pixel lower and right as a shadow.
                    g2d.setColor(new Color(0, 0, 0, 180)); g2d.drawString(s.text, tX1 + 1, tY1 + 14);
                    g2d.setColor(new Color(s.color, true)); g2d.drawString(s.text, tX1, tY1 + 13);
                    break;
            }
        }
        g2d.dispose(); return bimg;
    }

    /**
     * Fills each 10x10 block with the color of its top-left pixel after clamping the box to the
     * image; a box that ends up empty is skipped.
     */
    private void bakePixelate(BufferedImage bimg, int x, int y, int w, int h) {
        int blockSize = 10; x = Math.max(0, x); y = Math.max(0, y);
        w = Math.min(bimg.getWidth() - x, w); h = Math.min(bimg.getHeight() - y, h);
        if (w <= 0 || h <= 0) return;
        for (int py = y; py < y + h; py += blockSize) {
            for (int px = x; px < x + w; px += blockSize) {
                int color = bimg.getRGB(px, py);
                // Edge blocks are cut to the box; e.g. width 25 from x 0 gives blocks at 0, 10 and
                // 20, the last 5 pixels wide.
                int bw = Math.min(blockSize, x + w - px); int bh = Math.min(blockSize, y + h - py);
                for (int by = 0; by < bh; by++) for (int bx = 0; bx < bw; bx++) bimg.setRGB(px + bx, py + by, color);
            }
        }
    }

    /**
     * Draws two 14-unit head strokes from the tip, each 25 degrees off the reversed line
     * direction; e.g. a rightward line (angle 0) gets points near (x2 - 12, y2 + 5) and (x2 - 12,
     * y2 - 5) after truncation.
     */
    private void drawAwtArrow(Graphics2D g2d, int x1, int y1, int x2, int y2) {
        double al = 14.0, aa = Math.toRadians(25);
        double ang = Math.atan2(y2 - y1, x2 - x1);
        g2d.drawLine(x2, y2, (int)(x2 - al * Math.cos(ang - aa)), (int)(y2 - al * Math.sin(ang - aa)));
        g2d.drawLine(x2, y2, (int)(x2 - al * Math.cos(ang + aa)), (int)(y2 - al * Math.sin(ang + aa)));
    }

    /**
     * Draws a thick line as one quad offset by half the width along the line's normal, with the
     * color unpacked from ARGB into 0 to 1 floats.
     */
    private void drawLineEx(GuiGraphics g, float x1, float y1, float x2, float y2, int color, float width) {
        Matrix4f m = g.m_280168_().m_85850_().m_252922_(); float a = ((color >> 24) & 0xFF) / 255.0F; float r = ((color >> 16) & 0xFF) / 255.0F; float gr = ((color >> 8) & 0xFF) / 255.0F; float b = (color & 0xFF) / 255.0F;
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.setShader(GameRenderer::m_172811_);
        float dx = x2 - x1, dy = y2 - y1; float l = (float) Math.sqrt(dx * dx + dy * dy);
        // Unit normal times half width; e.g. a horizontal line with width 2 gives nx 0 and ny -1,
        // so the quad spans y1 - 1 to y1 + 1.
        float nx = (dy / l) * (width / 2.0f), ny = -(dx / l) * (width / 2.0f);
        Tesselator t = Tesselator.m_85913_(); BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(m, x1 + nx, y1 + ny, 0).m_85950_(r, gr, b, a).m_5752_();
        bb.m_252986_(m, x1 - nx, y1 - ny, 0).m_85950_(r, gr, b, a).m_5752_();
        bb.m_252986_(m, x2 - nx, y2 - ny, 0).m_85950_(r, gr, b, a).m_5752_();
        bb.m_252986_(m, x2 + nx, y2 + ny, 0).m_85950_(r, gr, b, a).m_5752_();
        t.m_85914_(); RenderSystem.disableBlend();
    }

    /**
     * Same head geometry as drawAwtArrow but 12 units long, drawn as two thick GUI lines.
     */
    private void drawArrowHead(GuiGraphics g, float x1, float y1, float x2, float y2, int c, float w) {
        float al = 12.0f, aa = (float) Math.toRadians(25); float ang = (float) Math.atan2(y2 - y1, x2 - x1);
        drawLineEx(g, x2, y2, x2 - al * (float)Math.cos(ang - aa), y2 - al * (float)Math.sin(ang - aa), c, w);
        drawLineEx(g, x2, y2, x2 - al * (float)Math.cos(ang + aa), y2 - al * (float)Math.sin(ang + aa), c, w);
    }

    /**
     * Builds an elliptical ring as a triangle strip alternating outer and inner vertices every 5
     * degrees; 0 through 360 gives 73 steps, and repeating the 0-degree point closes the ring.
     */
    private void drawCircleOutline(GuiGraphics g, int x, int y, int w, int h, int color, float thickness) {
        Matrix4f m = g.m_280168_().m_85850_().m_252922_(); float a = ((color >> 24) & 0xFF) / 255.0F; float r = ((color >> 16) & 0xFF) / 255.0F; float gr = ((color >> 8) & 0xFF) / 255.0F; float b = (color & 0xFF) / 255.0F;
        RenderSystem.enableBlend(); RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_(); BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= 360; i += 5) { double rad = Math.toRadians(i); float cx = x + w / 2.0F, cy = y + h / 2.0F;
            bb.m_252986_(m, cx + (float) Math.cos(rad) * (w / 2.0F), cy + (float) Math.sin(rad) * (h / 2.0F), 0).m_85950_(r, gr, b, a).m_5752_();
            bb.m_252986_(m, cx + (float) Math.cos(rad) * (w / 2.0F - thickness), cy + (float) Math.sin(rad) * (h / 2.0F - thickness), 0).m_85950_(r, gr, b, a).m_5752_();
        }
        t.m_85914_(); RenderSystem.disableBlend();
    }

    /**
     * Steps from the start to the end point by the integer error-term method, stamping a square at
     * each point; with size 2 each square spans from x - 1 to x + 2.
     */
    private void drawPixelatedLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int size) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1); int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1; int err = dx - dy;
        // The loop stops only once both coordinates equal the end point, so both end points are
        // always stamped.
        while(true) { g.m_280509_(x1 - size/2, y1 - size/2, x1 + size/2 + 1, y1 + size/2 + 1, color); if (x1 == x2 && y1 == y2) break; int e2 = 2 * err; if (e2 > -dy) { err -= dy; x1 += sx; } if (e2 < dx) { err += dx; y1 += sy; } }
    }

    /**
     * Arrow head uses the same 12-unit, 25-degree geometry as drawArrowHead, drawn with pixelated
     * lines.
     */
    private void drawPixelatedArrow(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int size) {
        drawPixelatedLine(g, x1, y1, x2, y2, color, size);
        double al = 12.0, aa = Math.toRadians(25); double ang = Math.atan2(y2 - y1, x2 - x1);
        int p1X = (int)(x2 - al * Math.cos(ang - aa)), p1Y = (int)(y2 - al * Math.sin(ang - aa));
        int p2X = (int)(x2 - al * Math.cos(ang + aa)), p2Y = (int)(y2 - al * Math.sin(ang + aa));
        drawPixelatedLine(g, x2, y2, p1X, p1Y, color, size); drawPixelatedLine(g, x2, y2, p2X, p2Y, color, size);
    }

    /**
     * Midpoint circle: starts at the top (0, r) with decision value 3 - 2r and walks one octant
     * until y < x, mirroring each point eight ways.
     */
    private void drawPixelatedCircle(GuiGraphics g, int xc, int yc, int r, int color, int size) {
        int x = 0, y = r, d = 3 - 2 * r; drawCircleSym(g, xc, yc, x, y, color, size);
        while (y >= x) { x++; if (d > 0) { y--; d = d + 4 * (x - y) + 10; } else d = d + 4 * x + 6; drawCircleSym(g, xc, yc, x, y, color, size); }
    }

    /**
     * Stamps the point into all eight octants by swapping and negating x and y around the center.
     */
    private void drawCircleSym(GuiGraphics g, int xc, int yc, int x, int y, int c, int s) {
        g.m_280509_(xc + x - s/2, yc + y - s/2, xc + x + s/2 + 1, yc + y + s/2 + 1, c); g.m_280509_(xc - x - s/2, yc + y - s/2, xc - x + s/2 + 1, yc + y + s/2 + 1, c);
        g.m_280509_(xc + x - s/2, yc - y - s/2, xc + x + s/2 + 1, yc - y + s/2 + 1, c); g.m_280509_(xc - x - s/2, yc - y - s/2, xc - x + s/2 + 1, yc - y + s/2 + 1, c);
        g.m_280509_(xc + y - s/2, yc + x - s/2, xc + y + s/2 + 1, yc + x + s/2 + 1, c); g.m_280509_(xc - y - s/2, yc + x - s/2, xc - y + s/2 + 1, yc + x + s/2 + 1, c);
        g.m_280509_(xc + y - s/2, yc - x - s/2, xc + y + s/2 + 1, yc - x + s/2 + 1, c); g.m_280509_(xc - y - s/2, yc - x - s/2, xc - y + s/2 + 1, yc - x + s/2 + 1, c);
    }

    /**
     * Frees the loaded image and switches back to the parent screen; saving and copying must run
     * before this call.
     */
    @Override public void m_7379_() {
        if (this.loadedImage != null) { this.loadedImage.close(); }
        Minecraft.m_91087_().m_91152_(parentScreen);
    }

    /**
     * A committed annotation in screen coordinates captured at creation; text and emoji shapes use
     * only the first point and carry their string in text.
     */
    private class DrawShape {
        Tool tool; int x1, y1, x2, y2; String text; boolean isPixelated; int color;
        public DrawShape(Tool tool, int x1, int y1, int x2, int y2, String text, boolean isPixelated, int color) {
            this.tool = tool; this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2; this.text = text; this.isPixelated = isPixelated; this.color = color;
        }
        /**
         * Replays the shape with the same helpers used for the live drag preview, so a committed
         * shape looks like its preview; text is drawn twice, a translucent black copy 1 pixel
         * offset as a shadow.
         */
        public void renderGuiPreview(GuiGraphics g, net.minecraft.client.gui.Font font) {
            int sx = Math.min(x1, x2), sy = Math.min(y1, y2);
            int ex = Math.max(x1, x2), ey = Math.max(y1, y2);
            int c = color;
            if (isPixelated) {
                switch(tool) {
                    case LINE: drawPixelatedLine(g, x1, y1, x2, y2, c, 2); break;
                    case ARROW: drawPixelatedArrow(g, x1, y1, x2, y2, c, 2); break;
                    case RECT: drawPixelatedLine(g, sx, sy, ex, sy, c, 2); drawPixelatedLine(g, ex, sy, ex, ey, c, 2); drawPixelatedLine(g, ex, ey, sx, ey, c, 2); drawPixelatedLine(g, sx, ey, sx, sy, c, 2); break;
                    case CIRCLE: drawPixelatedCircle(g, sx + (ex - sx)/2, sy + (ey - sy)/2, (ex - sx)/2, c, 2); break;
                    case BLUR: g.m_280509_(sx, sy, ex, ey, 0x60000000); break;
                    case TEXT: g.m_280056_(font, text, x1 + 1, y1 + 1, 0x90000000, false); g.m_280056_(font, text, x1, y1, c, false); break;
                }
            } else {
                switch(tool) {
                    case LINE: drawLineEx(g, x1, y1, x2, y2, c, 2.0f); break;
                    case ARROW: drawLineEx(g, x1, y1, x2, y2, c, 2.0f); drawArrowHead(g, x1, y1, x2, y2, c, 2.0f); break;
                    case RECT: g.m_280637_(sx, sy, ex - sx, ey - sy, c); break;
                    case CIRCLE: drawCircleOutline(g, sx, sy, ex - sx, ey - sy, c, 2.0f); break;
                    case BLUR: g.m_280509_(sx, sy, ex, ey, 0x60000000); break;
                    case TEXT: g.m_280056_(font, text, x1 + 1, y1 + 1, 0x90000000, false); g.m_280056_(font, text, x1, y1, c, false); break;
                }
            }
        }
    }
}
