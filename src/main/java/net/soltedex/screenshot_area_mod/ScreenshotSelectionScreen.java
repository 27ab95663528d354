/*
 * Freezes one captured frame, lets the user drag out a rectangle on it, annotate it with lines,
 * arrows, boxes, rings, text and blur regions, then copy or save the annotated crop. The screen
 * stays in SELECTING until a drag longer than 10 units on both axes, then switches to EDITING,
 * where mouse and key handlers build DrawShape records in shapes and the undo and redo lists move
 * them back and forth. Rendering draws shapes in GUI coordinates with the helpers at the end of
 * the class. Export bakes frozenImage into a BufferedImage, replays the shapes with Java2D scaled
 * from GUI units to image pixels, crops it, and passes the result to ClipboardHelper on a worker
 * thread. The screen owns frozenImage and releases it on close, unless the save path has already
 * taken it over.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * All coordinates kept by this screen, including those in each DrawShape, are GUI-space values
 * from the mouse handlers; only the export code converts them to image pixels.
 */
public class ScreenshotSelectionScreen extends Screen {

    // --- MEMORY: Only ONE frozen image ---
    private NativeImage frozenImage;

    // Логика состояний
    private enum State {SELECTING, EDITING}

    /**
     * Starts in SELECTING and changes only on the release of a drag longer than 10 units on both
     * axes; no code here ever sets it back to SELECTING.
     */
    private State currentState = State.SELECTING;

    /**
     * ERASER removes shapes instead of making them, and with NONE a left click in the editing area
     * falls through to the superclass; every other value becomes the tool of a new DrawShape.
     */
    private enum Tool {NONE, LINE, ARROW, RECT, CIRCLE, TEXT, BLUR, ERASER}

    /**
     * The constructor overwrites this from ModConfig.defaultToolIndex, so the initializer only
     * holds until the constructor body runs.
     */
    private Tool currentTool = Tool.NONE;

    // Координаты выделения
    private int startX, startY, endX, endY;
    /**
     * True between a left press and its release while selecting; during that time render uses the
     * live mouse position as the moving corner, because endX and endY are not yet set.
     */
    private boolean isDragging = false;

    // Рисование
    private boolean isDrawing = false;
    /**
     * Anchor and moving corner of the shape being dragged in EDITING; the drag handler updates
     * drawCur, and on release all four values are copied into a DrawShape.
     */
    private int drawStartX, drawStartY, drawCurX, drawCurY;

    // Текст
    private boolean isTyping = false;
    /**
     * Top-left anchor of the text being typed; it becomes x1 and y1 of the TEXT shape, which
     * stores 0 in x2 and y2.
     */
    private int textX, textY;
    /**
     * Buffer for the text in progress; it is emptied each time typing starts and again when
     * finishTyping commits or drops it.
     */
    private String activeText = "";

    // Настройки рисунка
    private boolean usePixelated;


    // Цвета палитры
    private final int[] COLORS = {
            0xFFFF3333, // Red
            0xFF33FF33, // Green
            0xFF3333FF, // Blue
            0xFFFFFF33, // Yellow
            0xFFFFFFFF, // White
            0xFF111111, // Black
            0xFFFFAA00, // Orange
            0xFFFF33FF  // Purple
    };
    /**
     * Starts as the first palette entry and changes only when a swatch is clicked; each new shape
     * copies it, so later color changes leave earlier shapes as they were.
     */
    private int currentColor = COLORS[0];
    /**
     * Opened by the COLOR button; any later left click in EDITING closes it, whether it picks a
     * swatch or lands elsewhere.
     */
    private boolean showColorMenu = false;

    // Списки для Undo/Redo
    private final List<DrawShape> shapes = new ArrayList<>();
    /**
     * Shapes taken back by undo, newest last; redo pops from the end, and addShape empties the
     * list so a redo can never replay onto a history that has since changed.
     */
    private final List<DrawShape> redoStack = new ArrayList<>();

    /**
     * Captures the NativeImage through Screenshot.m_92279_ only once, when the screen is built;
     * both export paths read from that one image.
     */
    public ScreenshotSelectionScreen() {
        super(Component.m_237113_("Screenshot"));

        frozenImage = Screenshot.m_92279_(Minecraft.m_91087_().m_91385_());

        // Читаем настройки из конфига при открытии
        this.usePixelated = ModConfig.defaultPixelated;

        // Config index 1 maps to LINE, 2 to ARROW, 3 to RECT and 4 to CIRCLE; any other value,
        // including 0 or out-of-range numbers, gives NONE, so TEXT, BLUR and ERASER are never the
        // starting tool.
        switch (ModConfig.defaultToolIndex) {
            case 1:
                this.currentTool = Tool.LINE;
                break;
            case 2:
                this.currentTool = Tool.ARROW;
                break;
            case 3:
                this.currentTool = Tool.RECT;
                break;
            case 4:
                this.currentTool = Tool.CIRCLE;
                break;
            default:
                this.currentTool = Tool.NONE;
                break;
        }
    }

    /**
     * Shapes made by user action come through here so the redo history is dropped whenever the
     * list grows; redo appends to shapes directly, so the remaining redo entries survive it.
     */
    private void addShape(DrawShape shape) {
        shapes.add(shape);
        redoStack.clear();
    }

    /**
     * Moves the newest shape onto the redo stack; with an empty list it does nothing, so extra
     * undo presses have no effect.
     */
    private void undo() {
        if (!shapes.isEmpty()) {
            DrawShape s = shapes.remove(shapes.size() - 1);
            redoStack.add(s);
        }
    }

    /**
     * Reverses the latest undo by moving the newest redo entry back to the end of shapes; three
     * undos followed by three redos restore the original order.
     */
    private void redo() {
        if (!redoStack.isEmpty()) {
            DrawShape s = redoStack.remove(redoStack.size() - 1);
            shapes.add(s);
        }
    }

    /**
     * Paints in a fixed order so later layers sit on top: background, selection box and size
     * label, stored shapes, the shape under the mouse, the typing line, the toolbar, and the CLEAR
     * hint beside the cursor.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 1. Полупрозрачный фон
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x80000000);

        // 2. Рисуем выделение
        int x1 = Math.min(startX, isDragging ? mouseX : endX);
        // min and max normalization lets the drag go in any direction; for example start (300,200)
        // with the mouse at (100,50) gives a box from (100,50) to (300,200).
        int y1 = Math.min(startY, isDragging ? mouseY : endY);
        int x2 = Math.max(startX, isDragging ? mouseX : endX);
        int y2 = Math.max(startY, isDragging ? mouseY : endY);

        // In SELECTING with no drag in progress the box is skipped, which also hides the zeroed
        // corners left behind by a rejected short drag.
        if (isDragging || currentState == State.EDITING) {
            graphics.m_280509_(x1, y1, x2, y2, 0x10FFFFFF);
            graphics.m_280637_(x1, y1, x2 - x1, y2 - y1, 0xFFFFFFFF);
            // The label shows the size in GUI units, not image pixels, and sits 15 units above the
            // top edge of the box.
            graphics.m_280056_(this.f_96547_, (x2 - x1) + " x " + (y2 - y1), x1 + 5, y1 - 15, 0xFFFFFFFF, true);
        }

        // 3. Рисуем все добавленные фигуры
        for (DrawShape shape : shapes) {
            // Stored shapes are redrawn every call using their own style and color, not the
            // current settings.
            shape.renderGuiPreview(graphics, this.f_96547_);
        }

        // 4. Предпросмотр текущей рисуемой фигуры (мышкой)
        if (isDrawing) {
            // RECT, CIRCLE and BLUR use the normalized box, the same one stored shapes use, so
            // they look alike during and after the drag; LINE and ARROW keep the raw direction so
            // the arrowhead sits at the cursor end.
            int sx = Math.min(drawStartX, drawCurX);
            int sy = Math.min(drawStartY, drawCurY);
            int ex = Math.max(drawStartX, drawCurX);
            int ey = Math.max(drawStartY, drawCurY);

            // The branch follows the current usePixelated flag, which is the same flag release
            // will store in the new DrawShape.
            if (usePixelated) {
                switch (currentTool) {
                    case LINE:
                        drawPixelatedLine(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2);
                        break;
                    case ARROW:
                        drawPixelatedArrow(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2);
                        break;
                    case RECT:
                        drawPixelatedLine(graphics, sx, sy, ex, sy, currentColor, 2);
                        drawPixelatedLine(graphics, ex, sy, ex, ey, currentColor, 2);
                        drawPixelatedLine(graphics, ex, ey, sx, ey, currentColor, 2);
                        drawPixelatedLine(graphics, sx, ey, sx, sy, currentColor, 2);
                        break;
                    case CIRCLE:
                        // The pixel circle takes half the box width as its radius and ignores the
                        // height, so a 40 by 20 box gives a circle of radius 20 centered in the
                        // box.
                        drawPixelatedCircle(graphics, sx + (ex - sx) / 2, sy + (ey - sy) / 2, (ex - sx) / 2, currentColor, 2);
                        break;
                    case BLUR:
                        // BLUR shows only a translucent dark box here; the block pixelation itself
                        // happens during export in bakePixelate.
                        graphics.m_280509_(sx, sy, ex, ey, 0x60000000);
                        break;
                }
            } else {
                switch (currentTool) {
                    case LINE:
                        drawLineEx(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2.0f);
                        break;
                    case ARROW:
                        drawLineEx(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2.0f);
                        drawArrowHead(graphics, drawStartX, drawStartY, drawCurX, drawCurY, currentColor, 2.0f);
                        break;
                    case RECT:
                        graphics.m_280637_(sx, sy, ex - sx, ey - sy, currentColor);
                        break;
                    case CIRCLE:
                        drawCircleOutline(graphics, sx, sy, ex - sx, ey - sy, currentColor, 2.0f);
                        break;
                    case BLUR:
                        graphics.m_280509_(sx, sy, ex, ey, 0x60000000);
                        break;
                }
            }
        }

        // 5. Текст
        if (isTyping) {
            // The cursor blinks by wall clock: it shows during the first 500 ms of each second and
            // is hidden for the rest.
            String cursor = (System.currentTimeMillis() % 1000 < 500) ? "_" : "";
            graphics.m_280056_(this.f_96547_, activeText + cursor, textX, textY, currentColor, true);
        }

        // 6. Панель инструментов
        if (currentState == State.EDITING) {
            renderToolbar(graphics, mouseX, mouseY);
        }

        // The hint follows the cursor whenever the eraser is active, whatever the state.
        if (currentTool == Tool.ERASER) {
            graphics.m_280137_(this.f_96547_, "CLEAR", mouseX, mouseY - 10, 0xFFFFFFFF);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Lays the buttons out left to right inside a 540-wide strip centered on screen; on a 960-wide
     * screen the strip starts at x 210. Each step adds the label's font width plus a fixed gap,
     * and the click handler repeats the same widths and gaps, so any change to labels, order or
     * spacing here must be made there too or clicks will map to the wrong button.
     */
    private void renderToolbar(GuiGraphics g, int mouseX, int mouseY) {
        int tbW = 540;
        int tbX = (this.f_96543_ - tbW) / 2;
        int tbY = 10;

        if (showColorMenu) {
            int colY = tbY + 25;
            int colX = tbX + 280; // Примерное центрирование
            g.m_280637_(colX - 2, colY - 2, (COLORS.length * 16) + 4, 16, 0x88FFFFFF);

            // Swatches are 10 units wide and spaced 16 apart; the selected color gets a white
            // frame one unit larger on every side.
            for (int i = 0; i < COLORS.length; i++) {
                int px = colX + (i * 16);
                if (COLORS[i] == currentColor)
                    g.m_280637_(px - 1, colY - 1, 12, 12, 0xFFFFFFFF);
                g.m_280509_(px, colY, px + 10, colY + 10, COLORS[i]);
            }
        }

        g.m_280637_(tbX - 5, tbY - 4, tbW + 10, 20, 0x44FFFFFF);

        int btnX = tbX;

        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "ARROW", Tool.ARROW) + 10;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "LINE", Tool.LINE) + 10;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "BOX", Tool.RECT) + 10;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "RING", Tool.CIRCLE) + 10;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "TEXT", Tool.TEXT) + 10;
        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "BLUR", Tool.BLUR) + 15;

        // The label and its width depend on usePixelated, so every button after it shifts by the
        // width difference between PIXEL and SMOOTH.
        String styleText = usePixelated ? "PIXEL" : "SMOOTH";
        btnX += drawToggleButton(g, mouseX, mouseY, btnX, tbY, styleText, usePixelated) + 15;

        // COLOR Button Hover
        int colorW = this.f_96547_.m_92895_("COLOR");
        // Same hit box as the tool buttons: two units of slack left and right, and from tbY minus
        // 2 to tbY plus 12 vertically.
        boolean hoverColor = mouseX >= btnX - 2 && mouseX <= btnX + colorW + 2 && mouseY >= tbY - 2 && mouseY <= tbY + 12;
        if (hoverColor) {
            g.m_280637_(btnX - 3, tbY - 3, colorW + 6, 16, 0x88FFFFFF);
        }
        // The label is drawn in the current color, so it also shows which color is selected.
        g.m_280056_(this.f_96547_, "COLOR", btnX, tbY + 2, currentColor, true);
        btnX += colorW + 15;

        // Ластик
        btnX += drawToolButton(g, mouseX, mouseY, btnX, tbY, "CLEAR", Tool.ERASER) + 20;

        // SAVE Button Hover
        int saveW = this.f_96547_.m_92895_("SAVE");
        boolean hoverSave = mouseX >= btnX - 2 && mouseX <= btnX + saveW + 2 && mouseY >= tbY - 2 && mouseY <= tbY + 12;
        if (hoverSave) {
            g.m_280637_(btnX - 3, tbY - 3, saveW + 6, 16, 0x88FFFFFF);
        }
        g.m_280056_(this.f_96547_, "SAVE", btnX, tbY + 2, 0xFF4CAF50, true);
        btnX += saveW + 15;

        // CLOSE Button Hover
        int closeW = this.f_96547_.m_92895_("CLOSE");
        boolean hoverCancel = mouseX >= btnX - 2 && mouseX <= btnX + closeW + 2 && mouseY >= tbY - 2 && mouseY <= tbY + 12;
        if (hoverCancel) {
            g.m_280637_(btnX - 3, tbY - 3, closeW + 6, 16, 0x88FFFFFF);
        }
        g.m_280056_(this.f_96547_, "CLOSE", btnX, tbY + 2, 0xFFF44336, true);
    }

    /**
     * Returns only the label width; callers add the gap themselves. The active tool gets an opaque
     * white frame and white text, and that takes priority over the hover frame.
     */
    private int drawToolButton(GuiGraphics g, int mx, int my, int x, int y, String text, Tool tool) {
        int w = this.f_96547_.m_92895_(text);
        boolean isHovered = mx >= x - 2 && mx <= x + w + 2 && my >= y - 2 && my <= y + 12;
        boolean isActive = currentTool == tool;

        if (isActive) g.m_280637_(x - 3, y - 3, w + 6, 16, 0xFFFFFFFF);
        else if (isHovered) g.m_280637_(x - 3, y - 3, w + 6, 16, 0x88FFFFFF);

        g.m_280056_(this.f_96547_, text, x, y + 2, isActive ? 0xFFFFFFFF : 0xFFAAAAAA, true);
        return w;
    }

    /**
     * Framed in orange whenever state is true, whatever the hover; the hover frame appears only
     * when the toggle is off.
     */
    private int drawToggleButton(GuiGraphics g, int mx, int my, int x, int y, String text, boolean state) {
        int w = this.f_96547_.m_92895_(text);
        boolean isHovered = mx >= x - 2 && mx <= x + w + 2 && my >= y - 2 && my <= y + 12;

        if (state) g.m_280637_(x - 3, y - 3, w + 6, 16, 0xFFFFAA00);
        else if (isHovered) g.m_280637_(x - 3, y - 3, w + 6, 16, 0x88FFFFFF);

        g.m_280056_(this.f_96547_, text, x, y + 2, state ? 0xFFFFAA00 : 0xFFAAAAAA, true);
        return w;
    }

    /**
     * Hit test matching the drawn boxes, inclusive at both ends: a label 30 wide at btnX accepts x
     * from btnX-2 to btnX+32 and y from btnY-2 to btnY+12.
     */
    private boolean checkClick(int mx, int my, int btnX, int btnY, String text) {
        int w = this.f_96547_.m_92895_(text);
        return (mx >= btnX - 2 && mx <= btnX + w + 2 && my >= btnY - 2 && my <= btnY + 12);
    }

    /**
     * Handles only the left button. In SELECTING a press just records the anchor; in EDITING it
     * tries the open palette, then the toolbar, then the active tool, and returns at the first
     * match, so a toolbar click never also starts a shape.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (currentState == State.SELECTING) {
                startX = (int) mouseX;
                startY = (int) mouseY;
                isDragging = true;
                return true;
            } else if (currentState == State.EDITING) {
                // Committing pending text first means any click, including one on a toolbar
                // button, turns the text into a shape before anything else changes.
                if (isTyping) finishTyping();

                int tbW = 540;
                int tbX = (this.f_96543_ - tbW) / 2;
                int tbY = 10;

                // Swatches are checked before the toolbar so a swatch press is used up here; a
                // click in the palette band that misses every swatch falls through and the menu
                // closes.
                if (showColorMenu && mouseY >= tbY + 23 && mouseY <= tbY + 43) {
                    int colX = tbX + 280;
                    for (int i = 0; i < COLORS.length; i++) {
                        int px = colX + (i * 16);
                        if (mouseX >= px && mouseX <= px + 10) {
                            currentColor = COLORS[i];
                            showColorMenu = false;
                            return true;
                        }
                    }
                }
                showColorMenu = false;

                // This band test only gates the button checks; a click inside it that hits no
                // label still goes on to the tool actions below.
                if (mouseY >= tbY - 3 && mouseY <= tbY + 15) {
                    int bx = tbX;
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "ARROW")) {
                        currentTool = Tool.ARROW;
                        return true;
                    }
                    // bx moves exactly as in renderToolbar: label width plus 10 between tools,
                    // plus 15 after BLUR, the style toggle and COLOR, and plus 20 after CLEAR.
                    bx += this.f_96547_.m_92895_("ARROW") + 10;
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "LINE")) {
                        currentTool = Tool.LINE;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("LINE") + 10;
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "BOX")) {
                        currentTool = Tool.RECT;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("BOX") + 10;
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "RING")) {
                        currentTool = Tool.CIRCLE;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("RING") + 10;
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "TEXT")) {
                        currentTool = Tool.TEXT;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("TEXT") + 10;
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "BLUR")) {
                        currentTool = Tool.BLUR;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("BLUR") + 15;

                    // Uses the label currently shown so the hit box has the same width that was
                    // drawn.
                    String styleText = usePixelated ? "PIXEL" : "SMOOTH";
                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, styleText)) {
                        usePixelated = !usePixelated;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_(styleText) + 15;

                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "COLOR")) {
                        showColorMenu = true;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("COLOR") + 15;

                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "CLEAR")) {
                        currentTool = Tool.ERASER;
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("CLEAR") + 20;

                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "SAVE")) {
                        // Saving closes the screen, so the handler returns at once.
                        saveAndCloseAsync();
                        return true;
                    }
                    bx += this.f_96547_.m_92895_("SAVE") + 15;

                    if (checkClick((int) mouseX, (int) mouseY, bx, tbY, "CLOSE")) {
                        this.m_7379_();
                        return true;
                    }
                }

                // The eraser uses up the click even when no shape is under it.
                if (currentTool == Tool.ERASER) {
                    tryDeleteShape((int) mouseX, (int) mouseY);
                    return true;
                }

                // Any earlier text was already committed by finishTyping above, so starting again
                // can safely empty the buffer.
                if (currentTool == Tool.TEXT) {
                    isTyping = true;
                    activeText = "";
                    textX = (int) mouseX;
                    textY = (int) mouseY;
                    return true;
                }

                // Both corners start at the press point, so a click with no movement stays under
                // the release threshold and adds nothing.
                if (currentTool != Tool.NONE) {
                    drawStartX = drawCurX = (int) mouseX;
                    drawStartY = drawCurY = (int) mouseY;
                    isDrawing = true;
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Scans from newest to oldest, so the topmost overlapping shape goes first and at most one
     * shape is removed per click. The hit box is the corner bounds grown by 15 on every side; a
     * line from (100,100) to (200,150) accepts clicks from (85,85) to (215,165).
     */
    private void tryDeleteShape(int mx, int my) {
        int tolerance = 15;
        for (int i = shapes.size() - 1; i >= 0; i--) {
            DrawShape s = shapes.get(i);
            int bx1 = Math.min(s.x1, s.x2) - tolerance;
            int by1 = Math.min(s.y1, s.y2) - tolerance;
            int bx2 = Math.max(s.x1, s.x2) + tolerance;
            int by2 = Math.max(s.y1, s.y2) + tolerance;

            // Text shapes keep 0 in x2 and y2, which would stretch the generic bounds back to the
            // origin; instead a fixed box is used, from 15 left of and above the anchor to 100
            // right of and 20 below it, whatever the text length.
            if (s.tool == Tool.TEXT) {
                bx1 = s.x1 - tolerance;
                by1 = s.y1 - tolerance;
                bx2 = s.x1 + 100;
                by2 = s.y1 + 20;
            }

            if (mx >= bx1 && mx <= bx2 && my >= by1 && my <= by2) {
                shapes.remove(i);
                return;
            }
        }
    }

    /**
     * While selecting, the drag is used up without storing anything, since render reads the live
     * mouse; while drawing, the moving corner is updated for both the preview and the release.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (currentState == State.SELECTING && isDragging) return true;
        if (currentState == State.EDITING && isDrawing) {
            drawCurX = (int) mouseX;
            drawCurY = (int) mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (currentState == State.SELECTING && isDragging) {
                endX = (int) mouseX;
                endY = (int) mouseY;
                isDragging = false;
                // Both axes must exceed 10 units; a drag from (5,5) to (50,8) moves 45 by 3 and is
                // rejected. The rejected corners are zeroed so no box is shown and the next press
                // starts over.
                if (Math.abs(endX - startX) > 10 && Math.abs(endY - startY) > 10) {
                    currentState = State.EDITING;
                } else {
                    endY = 0;
                    endX = 0;
                    startY = 0;
                    startX = 0;
                }
                return true;
            }
            if (currentState == State.EDITING && isDrawing) {
                isDrawing = false;
                // Movement of more than 2 on either axis is enough, so a flat horizontal line is
                // kept while a plain click is discarded.
                if (Math.abs(drawCurX - drawStartX) > 2 || Math.abs(drawCurY - drawStartY) > 2) {
                    addShape(new DrawShape(currentTool, drawStartX, drawStartY, drawCurX, drawCurY, "", usePixelated, currentColor));
                }
                return true;
            }
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * While typing, only characters accepted by SharedConstants.m_136188_ are appended; all
     * others, and every character when not typing, go to the superclass.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (isTyping && SharedConstants.m_136188_(codePoint)) {
            activeText += codePoint;
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Typing mode swallows every key so tool shortcuts and Escape can't act in the middle of text:
     * Backspace removes the last character when there is one, and Enter or Escape commits the
     * text.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (isTyping) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE && !activeText.isEmpty())
                activeText = activeText.substring(0, activeText.length() - 1);
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE)
                finishTyping();
            return true;
        }

        // While Screen.m_96637_() holds, Z undoes, or redoes if Screen.m_96638_() also holds, and
        // C copies the selection without closing; the single-key tool shortcuts below run only
        // when it does not hold.
        if (Screen.m_96637_()) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) {
                if (Screen.m_96638_()) redo();
                else undo();
                return true;
            }
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_C) {
                copyToClipboardAsync();
                return true;
            }
        } else if (currentState == State.EDITING) {
            switch (keyCode) {
                case org.lwjgl.glfw.GLFW.GLFW_KEY_A:
                    currentTool = Tool.ARROW;
                    return true;
                case org.lwjgl.glfw.GLFW.GLFW_KEY_L:
                    currentTool = Tool.LINE;
                    return true;
                case org.lwjgl.glfw.GLFW.GLFW_KEY_R:
                    currentTool = Tool.RECT;
                    return true;
                case org.lwjgl.glfw.GLFW.GLFW_KEY_C:
                    currentTool = Tool.CIRCLE;
                    return true;
                case org.lwjgl.glfw.GLFW.GLFW_KEY_T:
                    currentTool = Tool.TEXT;
                    return true;
                case org.lwjgl.glfw.GLFW.GLFW_KEY_B:
                    currentTool = Tool.BLUR;
                    return true;
                default:
                    // Enter saves only in EDITING; any other key not matched falls out of the
                    // switch to the Escape check and then to the superclass.
                    if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
                        saveAndCloseAsync();
                        return true;
                    }
            }
        }
        // Outside typing mode, Escape closes the screen in either state, going through the
        // override that releases frozenImage.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Can be called at any time: it makes a TEXT shape only when typing with text that is not
     * blank, then always clears the typing state. The shape keeps the untrimmed text, at the
     * anchor, in the current style and color.
     */
    private void finishTyping() {
        if (isTyping && !activeText.trim().isEmpty())
            addShape(new DrawShape(Tool.TEXT, textX, textY, 0, 0, activeText, usePixelated, currentColor));
        isTyping = false;
        activeText = "";
    }

    private void startRecordingArea() {
        finishTyping();
        double scale = Minecraft.m_91087_().m_91268_().m_85449_();
        int cx1 = (int) (Math.min(startX, endX) * scale);
        int cy1 = (int) (Math.min(startY, endY) * scale);
        int cw = (int) (Math.abs(startX - endX) * scale);
        int ch = (int) (Math.abs(startY - endY) * scale);
    }

    // --------------------------------------------------------
    // ASYNC LOGIC
    // --------------------------------------------------------

    private void copyToClipboardAsync() {
        // Pending text is committed first so it appears in the copied image.
        finishTyping();

        // 1. ЗАПОМИНАЕМ ВЫДЕЛЕНИЕ ДЛЯ АНИМАЦИИ
        ScreenshotAnimator.setInitialBounds(
                Math.min(startX, endX),
                Math.min(startY, endY),
                Math.abs(endX - startX),
                Math.abs(endY - startY)
        );

        // --- 2. КОПИРУЕМ ПЕРЕМЕННЫЕ ---
        List<DrawShape> fShapes = new ArrayList<>(shapes);

        // The selection is read into locals before the worker starts; the screen stays open after
        // copying, so the user can keep editing while the worker runs.
        final int fStartX = startX;
        final int fEndX = endX;
        final int fStartY = startY;
        final int fEndY = endY;

        // The GUI size at the moment of copying is what the worker uses to scale GUI coordinates
        // to image pixels.
        final int sW = this.f_96543_;
        final int sH = this.f_96544_;

        // Своя копия кадра: экран могут закрыть (и освободить frozenImage), пока поток её читает
        final NativeImage fImage = new NativeImage(this.frozenImage.m_84982_(), this.frozenImage.m_85084_(), false);
        fImage.m_85054_(this.frozenImage);

        // --- 3. ПОТОК (БЕЗ ЗАКРЫТИЯ ЭКРАНА) ---
        CompletableFuture.runAsync(() -> {
            // After baking, only the BufferedImage is used, so the worker closes its private copy
            // straight away.
            BufferedImage tempImage = createBakedImage(fImage, fShapes, sW, sH);
            fImage.close();

            // The scale is image pixels per GUI unit: a capture 1920 pixels wide on a GUI 960 wide
            // gives 2.0, so a selection from x 100 to 300 crops pixels 200 to 600. The corners are
            // clamped to the image, and a crop with no area ends the task without copying.
            double scaleX = (double) tempImage.getWidth() / sW;
            double scaleY = (double) tempImage.getHeight() / sH;

            int cx1 = Math.max(0, (int) (Math.min(fStartX, fEndX) * scaleX));
            int cy1 = Math.max(0, (int) (Math.min(fStartY, fEndY) * scaleY));
            int cx2 = Math.min(tempImage.getWidth(), (int) (Math.max(fStartX, fEndX) * scaleX));
            int cy2 = Math.min(tempImage.getHeight(), (int) (Math.max(fStartY, fEndY) * scaleY));

            if (cx2 - cx1 <= 0 || cy2 - cy1 <= 0) return;

            // getSubimage shares its pixel data with tempImage rather than copying it.
            BufferedImage cropped = tempImage.getSubimage(cx1, cy1, cx2 - cx1, cy2 - cy1);
            ClipboardHelper.copyImageToClipboard(cropped);

            // The toast is queued on Minecraft's executor rather than shown directly from the
            // worker thread.
            Minecraft.m_91087_().execute(() -> {
                JarvisToast.show("COPIED", "Copied to clipboard");
            });
        }).exceptionally(e -> { e.printStackTrace(); return null; });
    }

    /**
     * Unlike the copy path, this hands the captured image itself to the worker instead of a copy,
     * because the screen closes right away.
     */
    private void saveAndCloseAsync() {
        finishTyping();

        // 1. ЗАПОМИНАЕМ ВЫДЕЛЕНИЕ ДЛЯ АНИМАЦИИ
        ScreenshotAnimator.setInitialBounds(
                Math.min(startX, endX),
                Math.min(startY, endY),
                Math.abs(endX - startX),
                Math.abs(endY - startY)
        );

        // --- 2. КОПИРУЕМ ПЕРЕМЕННЫЕ ПЕРЕД ЗАКРЫТИЕМ ---
        List<DrawShape> fShapes = new ArrayList<>(shapes);

        final int fStartX = startX;
        final int fEndX = endX;
        final int fStartY = startY;
        final int fEndY = endY;

        final int sW = this.f_96543_;
        final int sH = this.f_96544_;
        // Ownership of the image passes to the worker: the field is nulled before m_7379_ so the
        // close override leaves it open, and the worker closes it once processing is done.
        final NativeImage fImage = this.frozenImage;

        // --- 3. СРАЗУ ЗАКРЫВАЕМ ЭКРАН! ---
        this.frozenImage = null;
        this.m_7379_();

        CompletableFuture.runAsync(() -> {
            BufferedImage finalImage = createBakedImage(fImage, fShapes, sW, sH);

            // Same scaling and clamping as the copy path, but ClipboardHelper.processScreenshot
            // receives the whole baked image plus the crop corners rather than a cropped image.
            double scaleX = (double) finalImage.getWidth() / sW;
            double scaleY = (double) finalImage.getHeight() / sH;

            int cx1 = Math.max(0, (int) (Math.min(fStartX, fEndX) * scaleX));
            int cy1 = Math.max(0, (int) (Math.min(fStartY, fEndY) * scaleY));
            int cx2 = Math.min(finalImage.getWidth(), (int) (Math.max(fStartX, fEndX) * scaleX));
            int cy2 = Math.min(finalImage.getHeight(), (int) (Math.max(fStartY, fEndY) * scaleY));

            if (cx2 - cx1 > 0 && cy2 - cy1 > 0) {
                ClipboardHelper.processScreenshot(finalImage, cx1, cy1, cx2, cy2);

                Minecraft.m_91087_().execute(() -> {
                    JarvisToast.show("SAVED", "Processing complete");
                });
            }
            // Closed on the worker after processing; the toast appears only when the crop had
            // area.
            fImage.close();
        }).exceptionally(e -> { e.printStackTrace(); return null; });
    }

    /**
     * Converts the NativeImage to an ARGB BufferedImage pixel by pixel and then, when there are
     * shapes, replays them with Java2D. The Graphics2D is scaled by image size over GUI size, so
     * shapes can use their stored GUI coordinates unchanged.
     */
    private BufferedImage createBakedImage(NativeImage img, List<DrawShape> targetShapes, int screenW, int screenH) {
        int w = img.m_84982_();
        int h = img.m_85084_();
        BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The packed value is read with alpha in the top byte, then blue, green and red;
                // swapping the red and blue bytes gives ARGB, so 0xFF0000FF becomes 0xFFFF0000.
                int abgr = img.m_84985_(x, y);
                int a = (abgr >> 24) & 0xFF, b = (abgr >> 16) & 0xFF, g = (abgr >> 8) & 0xFF, r = abgr & 0xFF;
                bimg.setRGB(x, y, (a << 24) | (r << 16) | (g << 8) | b);
            }
        }

        // With no shapes, no Graphics2D is created and the plain conversion is returned.
        if (targetShapes.isEmpty()) return bimg;

        Graphics2D g2d = bimg.createGraphics();
        double scaleX = (double) w / screenW;
        double scaleY = (double) h / screenH;
        // The scale applies to strokes and fonts as well, so at 2.0 a pixel-style 2-unit stroke
        // covers 4 image pixels.
        g2d.scale(scaleX, scaleY);

        for (DrawShape s : targetShapes) {
            // Style is set again for every shape, since one list can mix pixel and smooth shapes.
            if (s.isPixelated) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
                g2d.setFont(new Font("Monospaced", Font.BOLD, 18));
            } else {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2d.setFont(new Font("SansSerif", Font.BOLD, 18));
            }

            // new Color(int, true) keeps the shape's alpha byte instead of forcing full opacity.
            g2d.setColor(new Color(s.color, true));

            int sx = Math.min(s.x1, s.x2);
            int sy = Math.min(s.y1, s.y2);
            int sw = Math.abs(s.x2 - s.x1);
            int sh = Math.abs(s.y2 - s.y1);

            switch (s.tool) {
                case LINE:
                    g2d.drawLine(s.x1, s.y1, s.x2, s.y2);
                    break;
                case ARROW:
                    g2d.drawLine(s.x1, s.y1, s.x2, s.y2);
                    drawAwtArrow(g2d, s.x1, s.y1, s.x2, s.y2);
                    break;
                case RECT:
                    g2d.drawRect(sx, sy, sw, sh);
                    break;
                case CIRCLE:
                    g2d.drawOval(sx, sy, sw, sh);
                    break;
                case BLUR:
                    // bakePixelate writes raw pixels and bypasses the Graphics2D scale, so the GUI
                    // box is scaled by hand. Shapes are applied in list order, so earlier shapes
                    // inside the box get pixelated too while later ones stay sharp.
                    bakePixelate(bimg, (int) (sx * scaleX), (int) (sy * scaleY), (int) (sw * scaleX), (int) (sh * scaleY));
                    break;
                case TEXT:
                    // drawString puts y at the text baseline, so 13 is added to move the text down
                    // from its stored top anchor, roughly where the GUI preview drew it.
                    g2d.drawString(s.text, s.x1, s.y1 + 13);
                    break;
            }
        }

        g2d.dispose();
        return bimg;
    }

    /**
     * Splits the box into 10-pixel blocks and fills each one with the color of its top-left pixel.
     * The box is clamped to the image first, and edge blocks are cut short: a width of 25 gives
     * blocks of 10, 10 and 5. A box left with no width or height after clamping returns unchanged.
     */
    private void bakePixelate(BufferedImage bimg, int x, int y, int w, int h) {
        int blockSize = 10;
        x = Math.max(0, x);
        y = Math.max(0, y);
        w = Math.min(bimg.getWidth() - x, w);
        h = Math.min(bimg.getHeight() - y, h);
        if (w <= 0 || h <= 0) return;
        for (int py = y; py < y + h; py += blockSize) {
            for (int px = x; px < x + w; px += blockSize) {
                int color = bimg.getRGB(px, py);
                int boxW = Math.min(blockSize, x + w - px);
                int boxH = Math.min(blockSize, y + h - py);
                for (int by = 0; by < boxH; by++) {
                    for (int bx = 0; bx < boxW; bx++) {
                        bimg.setRGB(px + bx, py + by, color);
                    }
                }
            }
        }
    }

    /**
     * Draws two 14-unit barbs from the tip, each 25 degrees off the reversed line direction; for a
     * line pointing right (angle 0), they end about 12.7 units left of the tip and 5.9 below and
     * above it, truncated to int.
     */
    private void drawAwtArrow(Graphics2D g2d, int x1, int y1, int x2, int y2) {
        double al = 14.0, aa = Math.toRadians(25);
        double ang = Math.atan2(y2 - y1, x2 - x1);
        int p1X = (int) (x2 - al * Math.cos(ang - aa));
        int p1Y = (int) (y2 - al * Math.sin(ang - aa));
        int p2X = (int) (x2 - al * Math.cos(ang + aa));
        int p2Y = (int) (y2 - al * Math.sin(ang + aa));
        g2d.drawLine(x2, y2, p1X, p1Y);
        g2d.drawLine(x2, y2, p2X, p2Y);
    }

    // --- ВСПОМОГАТЕЛЬНЫЕ МЕТОДЫ ОТРИСОВКИ (ДЛЯ GUI) ---
    private void drawLineEx(GuiGraphics g, float x1, float y1, float x2, float y2, int color, float width) {
        // Draws the line as one quad: the normal (dy, -dx), scaled to half the width, pushes both
        // endpoints out to either side. For (0,0) to (10,0) at width 2 the normal is (0,-1),
        // giving corners (0,-1), (0,1), (10,1), (10,-1). Vertices are transformed by the matrix m
        // taken from g.
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        // Channels are split from the packed ARGB int into floats from 0 to 1; 0xFFFF3333 gives
        // alpha 1, red 1, and 0.2 for green and blue.
        float a = (color >> 24 & 255) / 255f, r = (color >> 16 & 255) / 255f, gr = (color >> 8 & 255) / 255f, b = (color & 255) / 255f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        float dx = x2 - x1;
        float dy = y2 - y1;
        float l = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = (dy / l) * (width / 2.0f);
        float ny = (-dx / l) * (width / 2.0f);

        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(m, x1 + nx, y1 + ny, 0).m_85950_(r, gr, b, a).m_5752_();
        bb.m_252986_(m, x1 - nx, y1 - ny, 0).m_85950_(r, gr, b, a).m_5752_();
        bb.m_252986_(m, x2 - nx, y2 - ny, 0).m_85950_(r, gr, b, a).m_5752_();
        bb.m_252986_(m, x2 + nx, y2 + ny, 0).m_85950_(r, gr, b, a).m_5752_();
        t.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Barbs are 12 units long, 25 degrees on each side, and each is its own quad starting at the
     * tip, using the same angle math as drawAwtArrow.
     */
    private void drawArrowHead(GuiGraphics g, float x1, float y1, float x2, float y2, int c, float w) {
        float al = 12.0f, aa = (float) Math.toRadians(25);
        float ang = (float) Math.atan2(y2 - y1, x2 - x1);
        float p1X = x2 - al * (float) Math.cos(ang - aa), p1Y = y2 - al * (float) Math.sin(ang - aa);
        float p2X = x2 - al * (float) Math.cos(ang + aa), p2Y = y2 - al * (float) Math.sin(ang + aa);
        drawLineEx(g, x2, y2, p1X, p1Y, c, w);
        drawLineEx(g, x2, y2, p2X, p2Y, c, w);
    }

    /**
     * Builds the ring as a triangle strip that alternates a point on the box's ellipse with a
     * point thickness units further in, every 5 degrees from 0 to 360 inclusive: 73 angle steps
     * and 146 vertices, with the repeated 360 step closing the ring. Unlike the pixel circle, it
     * follows both width and height.
     */
    private void drawCircleOutline(GuiGraphics g, int x, int y, int w, int h, int color, float thickness) {
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        float a = (color >> 24 & 255) / 255f, r = (color >> 16 & 255) / 255f, gr = (color >> 8 & 255) / 255f, b = (color & 255) / 255f;
        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder bb = t.m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= 360; i += 5) {
            double rad = Math.toRadians(i);
            float cx = x + w / 2f, cy = y + h / 2f;
            bb.m_252986_(m, cx + (float) Math.cos(rad) * (w / 2f), cy + (float) Math.sin(rad) * (h / 2f), 0).m_85950_(r, gr, b, a).m_5752_();
            bb.m_252986_(m, cx + (float) Math.cos(rad) * (w / 2f - thickness), cy + (float) Math.sin(rad) * (h / 2f - thickness), 0).m_85950_(r, gr, b, a).m_5752_();
        }
        t.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Bresenham's algorithm: err tracks how far x and y have drifted apart and decides whether
     * each step moves x, y or both, stamping a square at every point including both ends. From
     * (0,0) to (3,1), dx is 3, dy is 1 and err starts at 2, so stamps fall at (0,0), (1,0), (2,1)
     * and (3,1).
     */
    private void drawPixelatedLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int size) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        while (true) {
            // Each stamp spans x1 minus size/2 up to x1 plus size/2 plus 1, which for size 2 runs
            // from x1-1 to x1+2.
            g.m_280509_(x1 - size / 2, y1 - size / 2, x1 + size / 2 + 1, y1 + size / 2 + 1, color);
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    private void drawPixelatedArrow(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int size) {
        drawPixelatedLine(g, x1, y1, x2, y2, color, size);
        double al = 12.0, aa = Math.toRadians(25);
        double ang = Math.atan2(y2 - y1, x2 - x1);
        int p1X = (int) (x2 - al * Math.cos(ang - aa)), p1Y = (int) (y2 - al * Math.sin(ang - aa));
        int p2X = (int) (x2 - al * Math.cos(ang + aa)), p2Y = (int) (y2 - al * Math.sin(ang + aa));
        drawPixelatedLine(g, x2, y2, p1X, p1Y, color, size);
        drawPixelatedLine(g, x2, y2, p2X, p2Y, color, size);
    }

    /**
     * Midpoint circle over one octant: starting at (0, r) with d = 3 - 2r, x grows every step and
     * y drops whenever d is positive, and drawCircleSym mirrors each point into all eight octants.
     * For r = 2, d starts at -1, the next point is (1,2) with d 9, then (2,1), after which the
     * loop ends.
     */
    private void drawPixelatedCircle(GuiGraphics g, int xc, int yc, int r, int color, int size) {
        int x = 0, y = r;
        int d = 3 - 2 * r;
        drawCircleSym(g, xc, yc, x, y, color, size);
        while (y >= x) {
            x++;
            if (d > 0) {
                y--;
                d = d + 4 * (x - y) + 10;
            } else d = d + 4 * x + 6;
            drawCircleSym(g, xc, yc, x, y, color, size);
        }
    }

    /**
     * Stamps the eight mirror images of (x, y) around the center, swapping x and y for the other
     * four octants; each stamp has the same span as the line stamps.
     */
    private void drawCircleSym(GuiGraphics g, int xc, int yc, int x, int y, int c, int s) {
        g.m_280509_(xc + x - s / 2, yc + y - s / 2, xc + x + s / 2 + 1, yc + y + s / 2 + 1, c);
        g.m_280509_(xc - x - s / 2, yc + y - s / 2, xc - x + s / 2 + 1, yc + y + s / 2 + 1, c);
        g.m_280509_(xc + x - s / 2, yc - y - s / 2, xc + x + s / 2 + 1, yc - y + s / 2 + 1, c);
        g.m_280509_(xc - x - s / 2, yc - y - s / 2, xc - x + s / 2 + 1, yc - y + s / 2 + 1, c);
        g.m_280509_(xc + y - s / 2, yc + x - s / 2, xc + y + s / 2 + 1, yc + x + s / 2 + 1, c);
        g.m_280509_(xc - y - s / 2, yc + x - s / 2, xc - y + s / 2 + 1, yc + x + s / 2 + 1, c);
        g.m_280509_(xc + y - s / 2, yc - x - s / 2, xc + y + s / 2 + 1, yc - x + s / 2 + 1, c);
        g.m_280509_(xc - y - s / 2, yc - x - s / 2, xc - y + s / 2 + 1, yc - x + s / 2 + 1, c);
    }

    /**
     * Releases frozenImage only if the screen still owns it, then defers to the superclass; after
     * saveAndCloseAsync the field is already null, so the worker's image stays open.
     */
    @Override
    public void m_7379_() {
        if (this.frozenImage != null) {
            this.frozenImage.close();
            this.frozenImage = null;
        }
        super.m_7379_();
    }

    /**
     * One annotation in GUI coordinates, together with the style and color chosen when it was
     * made; its fields are set only in the constructor, and as an inner class it calls the
     * screen's drawing helpers.
     */
    private class DrawShape {
        Tool tool;
        /**
         * For drag shapes these are the press and release points in drag order; for TEXT, x1 and
         * y1 are the anchor and x2 and y2 are 0.
         */
        int x1, y1, x2, y2;
        String text;
        boolean isPixelated;
        int color;

        public DrawShape(Tool tool, int x1, int y1, int x2, int y2, String text, boolean isPixelated, int color) {
            this.tool = tool;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.text = text;
            this.isPixelated = isPixelated;
            this.color = color;
        }

        /**
         * Mirrors the live-drag branches in the screen's paint method and adds TEXT; both switches
         * have to stay in step so a shape looks the same before and after release.
         */
        public void renderGuiPreview(GuiGraphics g, net.minecraft.client.gui.Font font) {
            int sx = Math.min(x1, x2), sy = Math.min(y1, y2), ex = Math.max(x1, x2), ey = Math.max(y1, y2);
            int c = this.color;

            if (isPixelated) {
                switch (tool) {
                    case LINE:
                        drawPixelatedLine(g, x1, y1, x2, y2, c, 2);
                        break;
                    case ARROW:
                        drawPixelatedArrow(g, x1, y1, x2, y2, c, 2);
                        break;
                    case RECT:
                        drawPixelatedLine(g, sx, sy, ex, sy, c, 2);
                        drawPixelatedLine(g, ex, sy, ex, ey, c, 2);
                        drawPixelatedLine(g, ex, ey, sx, ey, c, 2);
                        drawPixelatedLine(g, sx, ey, sx, sy, c, 2);
                        break;
                    case CIRCLE:
                        drawPixelatedCircle(g, sx + (ex - sx) / 2, sy + (ey - sy) / 2, (ex - sx) / 2, c, 2);
                        break;
                    case BLUR:
                        g.m_280509_(sx, sy, ex, ey, 0x60000000);
                        break;
                    case TEXT:
                        g.m_280056_(font, text, x1, y1, c, true);
                        break;
                }
            } else {
                switch (tool) {
                    case LINE:
                        drawLineEx(g, x1, y1, x2, y2, c, 2.0f);
                        break;
                    case ARROW:
                        drawLineEx(g, x1, y1, x2, y2, c, 2.0f);
                        drawArrowHead(g, x1, y1, x2, y2, c, 2.0f);
                        break;
                    case RECT:
                        g.m_280637_(sx, sy, ex - sx, ey - sy, c);
                        break;
                    case CIRCLE:
                        drawCircleOutline(g, sx, sy, ex - sx, ey - sy, c, 2.0f);
                        break;
                    case BLUR:
                        g.m_280509_(sx, sy, ex, ey, 0x60000000);
                        break;
                    case TEXT:
                        g.m_280056_(font, text, x1, y1, c, true);
                        break;
                }
            }
        }
    }
}
