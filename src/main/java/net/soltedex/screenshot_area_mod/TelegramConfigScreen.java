/*
 * Shows a settings panel for the screenshot mod, with three tabs for network webhooks, editor
 * options and system options, laid out from a fixed 380 by 340 window centred on the screen. The
 * constructor copies each ModConfig flag into a t-prefixed field, and m_7856_ fills three edit
 * boxes from ModConfig, so every edit stays local until saveAndClose writes it back and calls
 * ModConfig.save. The drawing method and the click method each work out the same coordinates on
 * their own, so every row offset and button position appears twice and must be changed in both
 * places. The save button, the cancel button, Escape and Enter all switch back to the parent
 * screen.
 */
package net.soltedex.screenshot_area_mod;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class TelegramConfigScreen extends Screen {
    /**
     * Screen that the save button, the cancel button, Escape and Enter return to.
     */
    private final Screen parentScreen;
    private enum Tab { WEBHOOKS, EDITOR, SYSTEM }
    private Tab currentTab = Tab.WEBHOOKS;

    /**
     * Window geometry in pixels; windowX and windowY stay zero until m_7856_ centres the window.
     */
    private int windowW = 380;
    private int windowH = 340;
    private int windowX, windowY;
    private int headerH = 48;
    private int footerH = 50;
    private int cornerRadius = 12;

    private int colorBg = 0xFF1E1E1E;
    private int colorHeader = 0xFF2A52BE;
    private int colorActive = 0xFF4CAF50;
    private int colorInactive = 0xFFF44336;

    private EditBox tokenBox, chatIdBox, discordBox;

    // Временные значения настроек до сохранения
    private boolean tSilent, tPixelated, tCopy, tToasts, tSaveLocal;
    private boolean tWDate, tWTime, tWCoords;
    private int tToolIndex;
    /**
     * The array position is the number kept in tToolIndex and ModConfig.defaultToolIndex, so
     * reordering these names changes which tool a saved index selects.
     */
    private final String[] TOOL_NAMES = {"NONE", "LINE", "ARROW", "RECT", "CIRCLE"};

    public TelegramConfigScreen(Screen parentScreen) {
        super(Component.m_237113_("Settings"));
        this.parentScreen = parentScreen;
        this.tSilent = ModConfig.silentMode;
        this.tPixelated = ModConfig.defaultPixelated;
        // Must lie between 0 and 4, because the drawing code indexes TOOL_NAMES with it directly
        // and would throw otherwise.
        this.tToolIndex = ModConfig.defaultToolIndex;
        this.tCopy = ModConfig.copyToClipboard;
        this.tToasts = ModConfig.useToasts;
        this.tSaveLocal = ModConfig.saveLocalCopy;
        this.tWDate = ModConfig.watermarkDate;
        this.tWTime = ModConfig.watermarkTime;
        this.tWCoords = ModConfig.watermarkCoords;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the window, so a 480 by 400 screen gives windowX 50 and windowY 30.
        this.windowX = (this.f_96543_ - windowW) / 2;
        this.windowY = (this.f_96544_ - windowH) / 2;

        int contentX = windowX + 20;
        int contentW = windowW - 40;
        // The content starts 40 pixels below the header, where the tab row begins; with windowY 30
        // that is y 118.
        int startY = windowY + headerH + 40;

        // Each box sits 12 pixels below the label drawn for it, at startY, startY plus 42 and
        // startY plus 84.
        tokenBox = new EditBox(this.f_96547_, contentX, startY + 12, contentW, 20, Component.m_237113_(""));
        tokenBox.m_94199_(100);
        // The boxes reload from ModConfig every time this method runs, while the toggle fields
        // keep their unsaved values.
        tokenBox.m_94144_(ModConfig.botToken);
        this.m_142416_(tokenBox);

        chatIdBox = new EditBox(this.f_96547_, contentX, startY + 54, contentW, 20, Component.m_237113_(""));
        chatIdBox.m_94199_(30);
        chatIdBox.m_94144_(ModConfig.defaultChatId);
        this.m_142416_(chatIdBox);

        discordBox = new EditBox(this.f_96547_, contentX, startY + 96, contentW, 20, Component.m_237113_(""));
        discordBox.m_94199_(255);
        discordBox.m_94144_(ModConfig.discordWebhook);
        this.m_142416_(discordBox);

        // Must run after all three boxes exist, since it dereferences each one.
        updateVisibility();
    }

    /**
     * Passes whether the Webhooks tab is active to each box, so the boxes follow the tab; the
     * click handler calls this after every tab change.
     */
    private void updateVisibility() {
        boolean isWebhooks = currentTab == Tab.WEBHOOKS;
        tokenBox.m_94194_(isWebhooks);
        chatIdBox.m_94194_(isWebhooks);
        discordBox.m_94194_(isWebhooks);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        this.drawRoundedRect(graphics, windowX, windowY, windowW, windowH, cornerRadius, colorBg);
        this.drawRoundedRect(graphics, windowX, windowY, windowW, headerH, cornerRadius, colorHeader);
        graphics.m_280137_(this.f_96547_, "НАСТРОЙКИ PRISMA", windowX + windowW / 2, windowY + 18, 0xFFFFFF);

        // Three tabs of 126 pixels cover 378 of the 380-pixel window; the click handler stretches
        // the last tab to the right edge.
        int tabW = 126;
        int tabY = windowY + headerH;
        drawTab(graphics, windowX, tabY, tabW, "Сеть (Webhooks)", Tab.WEBHOOKS, mouseX, mouseY);
        drawTab(graphics, windowX + tabW, tabY, tabW, "Редактор", Tab.EDITOR, mouseX, mouseY);
        drawTab(graphics, windowX + tabW * 2, tabY, tabW, "Система", Tab.SYSTEM, mouseX, mouseY);

        int contentX = windowX + 20;
        int startY = tabY + 40;

        if (currentTab == Tab.WEBHOOKS) {
            graphics.m_280056_(this.f_96547_, "Telegram Bot Token", contentX, startY, 0xFFAAAAAA, false);
            graphics.m_280056_(this.f_96547_, "Telegram Chat ID", contentX, startY + 42, 0xFFAAAAAA, false);
            graphics.m_280056_(this.f_96547_, "Discord Webhook URL", contentX, startY + 84, 0xFFAAAAAA, false);
            // The row sits at startY plus 130, below the Discord box that ends at startY plus 116;
            // the click handler tests the same offset.
            drawToggle(graphics, contentX, startY + 130, "Тихий режим (Без уведомлений)", tSilent, mouseX, mouseY);
        } else if (currentTab == Tab.EDITOR) {
            drawToggle(graphics, contentX, startY, "Пиксельный стиль отрисовки", tPixelated, mouseX, mouseY);
            // Shows the tool name for the current index, picked from TOOL_NAMES.
            drawCycler(graphics, contentX, startY + 35, "Инструмент по умолчанию", TOOL_NAMES[tToolIndex], mouseX, mouseY);
            drawToggle(graphics, contentX, startY + 70, "Авто-копирование в буфер", tCopy, mouseX, mouseY);
        } else if (currentTab == Tab.SYSTEM) {
            drawToggle(graphics, contentX, startY, "Всплывающие Toasts", tToasts, mouseX, mouseY);
            drawToggle(graphics, contentX, startY + 35, "Сохранять копию на диск", tSaveLocal, mouseX, mouseY);

            // One-pixel divider that separates the general toggles from the watermark group.
            graphics.m_280509_(contentX, startY + 65, windowX + windowW - 20, startY + 66, 0x44FFFFFF);
            graphics.m_280056_(this.f_96547_, "Водяные знаки на скриншотах:", contentX, startY + 75, 0xFFAAAAAA, false);

            drawToggle(graphics, contentX, startY + 95, "Отображать Дату", tWDate, mouseX, mouseY);
            drawToggle(graphics, contentX, startY + 125, "Отображать Время", tWTime, mouseX, mouseY);
            drawToggle(graphics, contentX, startY + 155, "Отображать Координаты", tWCoords, mouseX, mouseY);
        }

        // Footer Кнопки
        int footerY = windowY + windowH - footerH;
        // Repaints the footer band, 50 pixels at the bottom of the window, and then draws a faint
        // one-pixel line along its top edge.
        graphics.m_280509_(windowX, footerY, windowX + windowW, windowY + windowH, colorBg);
        graphics.m_280509_(windowX, footerY, windowX + windowW, footerY + 1, 0x33FFFFFF);

        int btnW = 100;
        int btnH = 24;
        // The buttons sit 10 pixels either side of the centre, so saveX is windowX plus 80 and
        // cancelX is windowX plus 200; with footerH 50 and btnH 24, btnY is footerY plus 13.
        int saveX = windowX + (windowW / 2) - btnW - 10;
        int cancelX = windowX + (windowW / 2) + 10;
        int btnY = footerY + (footerH - btnH) / 2;

        boolean hoverSave = mouseX >= saveX && mouseX <= saveX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        boolean hoverCancel = mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

        drawRoundedRect(graphics, saveX, btnY, btnW, btnH, 6, hoverSave ? colorActive : 0xFF388E3C);
        graphics.m_280137_(this.f_96547_, "СОХРАНИТЬ", saveX + btnW / 2, btnY + 8, 0xFFFFFF);
        drawRoundedRect(graphics, cancelX, btnY, btnW, btnH, 6, hoverCancel ? colorInactive : 0xFFD32F2F);
        graphics.m_280137_(this.f_96547_, "ОТМЕНА", cancelX + btnW / 2, btnY + 8, 0xFFFFFF);

        // Called after the panel so anything the superclass draws appears above it; the masks
        // below come after this call so they cover the boxes.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Маскировка значений полей таба "Сеть", когда они не в фокусе
        if (currentTab == Tab.WEBHOOKS) {
            // Masks a box only when it has content and is not focused, so the value shows again
            // while it is being edited; the chat ID box is never masked.
            if (!tokenBox.m_93696_() && !tokenBox.m_94155_().isEmpty()) {
                // Fills the box one pixel inside its border with black before the replacement text
                // is drawn.
                graphics.m_280509_(tokenBox.m_252754_() + 1, tokenBox.m_252907_() + 1, tokenBox.m_252754_() + tokenBox.m_5711_() - 1, tokenBox.m_252907_() + tokenBox.m_93694_() - 1, 0xFF000000);
                graphics.m_280056_(this.f_96547_, "".repeat(Math.min(40, tokenBox.m_94155_().length())), tokenBox.m_252754_() + 5, tokenBox.m_252907_() + 6, 0xFFFFFFFF, false);
            }
            if (!discordBox.m_93696_() && !discordBox.m_94155_().isEmpty()) {
                graphics.m_280509_(discordBox.m_252754_() + 1, discordBox.m_252907_() + 1, discordBox.m_252754_() + discordBox.m_5711_() - 1, discordBox.m_252907_() + discordBox.m_93694_() - 1, 0xFF000000);
                graphics.m_280056_(this.f_96547_, " m".repeat(Math.min(40, discordBox.m_94155_().length())), discordBox.m_252754_() + 5, discordBox.m_252907_() + 6, 0xFFFFFFFF, false);
            }
        }
    }

    private void drawTab(GuiGraphics g, int x, int y, int w, String text, Tab tab, int mx, int my) {
        boolean active = currentTab == tab;
        // A tab reacts to hover over a band 25 pixels tall, the same band the click handler tests,
        // and the active tab gets a two-pixel underline at its bottom instead.
        boolean hovered = mx >= x && mx <= x + w && my >= y && my <= y + 25;
        if (hovered && !active) g.m_280509_(x, y, x + w, y + 25, 0x22FFFFFF);
        g.m_280137_(this.f_96547_, text, x + w / 2, y + 8, active ? 0xFFFFFFFF : 0xFFAAAAAA);
        if (active) g.m_280509_(x + 10, y + 23, x + w - 10, y + 25, 0xFFFFFFFF);
    }

    private void drawToggle(GuiGraphics g, int x, int y, String label, boolean state, int mx, int my) {
        // Hover uses isHover, so the highlighted strip starts 5 pixels left of the label and 2
        // pixels above it.
        boolean hovered = isHover(x, y, windowW - 30, 20, mx, my);
        if (hovered) drawRoundedRect(g, x - 5, y - 2, windowW - 30, 22, 4, 0x11FFFFFF);
        g.m_280056_(this.f_96547_, label, x, y + 5, 0xFFFFFFFF, false);
        String stateText = state ? "ВКЛ" : "ВЫКЛ";
        int color = state ? colorActive : colorInactive;
        // The on or off text is placed 55 pixels from the window's right edge, whatever the label
        // length.
        g.m_280056_(this.f_96547_, stateText, windowX + windowW - 55, y + 5, color, false);
    }

    private void drawCycler(GuiGraphics g, int x, int y, String label, String value, int mx, int my) {
        boolean hovered = isHover(x, y, windowW - 30, 20, mx, my);
        if (hovered) drawRoundedRect(g, x - 5, y - 2, windowW - 30, 22, 4, 0x11FFFFFF);
        g.m_280056_(this.f_96547_, label, x, y + 5, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "[ " + value + " ]", windowX + windowW - 80, y + 5, 0xFFFFAA00, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (button == 0) {
            int tabW = 126;
            int tabY = windowY + headerH;

            // Tabs are checked first, then the footer buttons, then the rows of the current tab;
            // the first hit returns true and ends the click.
            if (mouseY >= tabY && mouseY <= tabY + 25) {
                if (mouseX >= windowX && mouseX < windowX + tabW) { currentTab = Tab.WEBHOOKS; updateVisibility(); return true; }
                else if (mouseX >= windowX + tabW && mouseX < windowX + tabW * 2) { currentTab = Tab.EDITOR; updateVisibility(); return true; }
                else if (mouseX >= windowX + tabW * 2 && mouseX <= windowX + windowW) { currentTab = Tab.SYSTEM; updateVisibility(); return true; }
            }

            int footerY = windowY + windowH - footerH;
            int btnW = 100;
            int btnH = 24;
            int saveX = windowX + (windowW / 2) - btnW - 10;
            int cancelX = windowX + (windowW / 2) + 10;
            int btnY = footerY + (footerH - btnH) / 2;

            if (mouseY >= btnY && mouseY <= btnY + btnH) {
                if (mouseX >= saveX && mouseX <= saveX + btnW) { saveAndClose(); return true; }
                // Leaves without touching ModConfig, so every toggle and text change is dropped.
                if (mouseX >= cancelX && mouseX <= cancelX + btnW) { this.f_96541_.m_91152_(parentScreen); return true; }
            }

            int contentX = windowX + 20;
            int startY = tabY + 40;
            int hoverW = windowW - 30;

            // Every offset here must match the one used for the same row in the drawing method, or
            // clicks will toggle the wrong setting.
            if (currentTab == Tab.WEBHOOKS) {
                if (isHover(contentX, startY + 130, hoverW, 20, mouseX, mouseY)) { tSilent = !tSilent; return true; }
            } else if (currentTab == Tab.EDITOR) {
                if (isHover(contentX, startY, hoverW, 20, mouseX, mouseY)) { tPixelated = !tPixelated; return true; }
                // Steps through the tools and wraps around, so index 4, CIRCLE, goes back to 0,
                // NONE.
                if (isHover(contentX, startY + 35, hoverW, 20, mouseX, mouseY)) { tToolIndex = (tToolIndex + 1) % TOOL_NAMES.length; return true; }
                if (isHover(contentX, startY + 70, hoverW, 20, mouseX, mouseY)) { tCopy = !tCopy; return true; }
            } else if (currentTab == Tab.SYSTEM) {
                if (isHover(contentX, startY, hoverW, 20, mouseX, mouseY)) { tToasts = !tToasts; return true; }
                if (isHover(contentX, startY + 35, hoverW, 20, mouseX, mouseY)) { tSaveLocal = !tSaveLocal; return true; }
                if (isHover(contentX, startY + 95, hoverW, 20, mouseX, mouseY)) { tWDate = !tWDate; return true; }
                if (isHover(contentX, startY + 125, hoverW, 20, mouseX, mouseY)) { tWTime = !tWTime; return true; }
                if (isHover(contentX, startY + 155, hoverW, 20, mouseX, mouseY)) { tWCoords = !tWCoords; return true; }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Widens the test box 5 pixels to the left and 2 above and below; for a row at x 70 with width
     * 350, mx counts from 65 to 420.
     */
    private boolean isHover(int x, int y, int w, int h, double mx, double my) {
        return mx >= x - 5 && mx <= x + w && my >= y - 2 && my <= y + h + 2;
    }

    /**
     * Turns width and height into the corner coordinates that the fill call takes; the radius
     * argument is not used.
     */
    private void drawRoundedRect(GuiGraphics graphics, int x, int y, int w, int h, int radius, int color) {
        graphics.m_280509_(x, y, x + w, y + h, color);
    }

    /**
     * Reads the three boxes as they are now and copies every temporary flag, then saves before
     * returning, so the parent screen sees the new values.
     */
    private void saveAndClose() {
        ModConfig.botToken = tokenBox.m_94155_();
        ModConfig.defaultChatId = chatIdBox.m_94155_();
        ModConfig.discordWebhook = discordBox.m_94155_();
        ModConfig.silentMode = tSilent;
        ModConfig.defaultPixelated = tPixelated;
        ModConfig.defaultToolIndex = tToolIndex;
        ModConfig.copyToClipboard = tCopy;
        ModConfig.useToasts = tToasts;
        ModConfig.saveLocalCopy = tSaveLocal;
        ModConfig.watermarkDate = tWDate;
        ModConfig.watermarkTime = tWTime;
        ModConfig.watermarkCoords = tWCoords;

        ModConfig.save();
        this.f_96541_.m_91152_(parentScreen);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.f_96541_.m_91152_(parentScreen); return true; }
        // Enter is caught before the superclass gets the key, so pressing it even while typing in
        // a box saves and closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ENTER) { saveAndClose(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() { return true; }
}
