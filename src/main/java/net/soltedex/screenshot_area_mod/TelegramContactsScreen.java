/*
 * Shows a fixed 320×400 window listing saved contacts, with a search field that looks up a
 * username and adds it as a contact. The contact list is static and shared by every instance, and
 * ContactsManager loads it once per game session. The render and click code walk the list in the
 * same 50-pixel rows, shifted by scrollOffset. Render recomputes maxScroll, which the drag and
 * wheel handlers clamp against. Clicking a row opens ScreenshotGalleryScreen for that contact, and
 * a search resolves asynchronously before returning to the client thread to change the list.
 */
package net.soltedex.screenshot_area_mod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

public class TelegramContactsScreen extends Screen {
    private static final int WINDOW_W = 320;
    private static final int WINDOW_H = 400;
    private static final int HEADER_H = 48;
    private static final int CORNER_RADIUS = 12;

    // Цвета
    private static final int COLOR_BG = 0xFF1E1E1E;
    private static final int COLOR_HEADER = 0xFF2A52BE;
    private static final int COLOR_INPUT_BG = 0xFF2D2D2D;
    private static final int COLOR_HOVER = 0xFF2A2A2A;
    private static final int COLOR_SCROLLBAR = 0xFF4A4A4A;

    /**
     * Top-left corner of the centered window, recomputed each time the setup override runs; for a
     * screen width of 854, windowX = (854 - 320) / 2 = 267.
     */
    private int windowX, windowY;
    private EditBox searchBox;
    private String statusMessage = "Ваши контакты";
    /**
     * Deadline in epoch milliseconds; the initial 0 is always in the past, so no status line shows
     * until setStatusMessage is called.
     */
    private long statusMessageEndTime = 0;

    /**
     * Public and static, so it outlives this screen and is appended to by performSearch on the
     * client thread.
     */
    public static final List<Contact> contacts = new ArrayList<>();
    /**
     * Static flag so reopening the screen does not reload contacts over entries already in memory.
     */
    private static boolean isLoaded = false;

    private double scrollOffset = 0;
    /**
     * Updated only during render, so before the first frame the wheel clamps scrolling to 0.
     */
    private int maxScroll = 0;
    private boolean isDraggingScroll = false;

    public TelegramContactsScreen() {
        super(Component.m_237113_("Telegram"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.windowX = (this.f_96543_ - WINDOW_W) / 2;
        this.windowY = (this.f_96544_ - WINDOW_H) / 2;

        if (!isLoaded) {
            ContactsManager.loadContacts();
            isLoaded = true;
        }

        // The y offset 8 + (28 - 20) / 2 centers a 20-high box in the 28-high search bar drawn at
        // HEADER_H + 8: with windowY = 0, the bar spans 56..84 and the box spans 60..80.
        this.searchBox = new EditBox(
                this.f_96547_,
                this.windowX + 40, this.windowY + HEADER_H + 8 + (28 - 20) / 2,
                230, 20,
                Component.m_237113_("")
        );
        this.searchBox.m_94199_(50);
        this.searchBox.m_94182_(false);
        this.searchBox.m_94202_(0xFFFFFF);
        this.m_142416_(this.searchBox);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // 1. Скругленное окно
        drawRoundedRect(graphics, windowX, windowY, WINDOW_W, WINDOW_H, CORNER_RADIUS, COLOR_BG);

        // 2. Header
        // (Мы не можем красиво скруглить только верхние углы фоллбэком, но залийем просто цветом)
        drawRoundedRect(graphics, windowX, windowY, WINDOW_W, HEADER_H, CORNER_RADIUS, COLOR_HEADER);
        graphics.m_280137_(this.f_96547_, "Telegram", windowX + WINDOW_W / 2, windowY + 15, 0xFFFFFF);

        // 3. Кнопка закрытия
        boolean hoverClose = mouseX >= windowX + WINDOW_W - 30 && mouseX <= windowX + WINDOW_W - 10 &&
                mouseY >= windowY + 10 && mouseY <= windowY + 30;
        // A color of 0 leaves the close button invisible until it is hovered; the hit box matches
        // the one checked on click.
        graphics.m_280509_(windowX + WINDOW_W - 30, windowY + 10, windowX + WINDOW_W - 10, windowY + 30, hoverClose ? 0xFF3B6A99 : 0);
        graphics.m_280488_(this.f_96547_, "✕", windowX + WINDOW_W - 25, windowY + 15, 0xFFFFFF);

        // 4. Поиск
        drawRoundedRect(graphics, windowX + 10, windowY + HEADER_H + 8, WINDOW_W - 20, 28, 6, COLOR_INPUT_BG);
        graphics.m_280488_(this.f_96547_, "🔍", windowX + 15, windowY + HEADER_H + 15, 0x888888);
        this.searchBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (this.searchBox.m_94155_().isEmpty() && !this.searchBox.m_93696_()) {
            graphics.m_280056_(this.f_96547_, "@username...", windowX + 40, windowY + HEADER_H + 17, 0x888888, false);
        }

        // 5. Список контактов (Точно выровнено)
        int listY = windowY + HEADER_H + 45;
        // 400 - 93 - 25 = 282 pixels of list, running from windowY + 93 to windowY + 375, the same
        // bounds used by clicks and dragging.
        int listHeight = WINDOW_H - (HEADER_H + 45) - 25;

        // Limits drawing to the list rectangle so rows cut off at the top or bottom edge are
        // trimmed; the no-argument call after the loop ends this region.
        graphics.m_280588_(windowX + 10, listY, windowX + WINDOW_W - 10, windowY + WINDOW_H - 25);

        int yOffset = listY - (int)scrollOffset;
        for (Contact contact : contacts) {
            // Rows entirely outside the list area are skipped, but yOffset still advances so later
            // rows keep their positions.
            if (yOffset + 50 < listY || yOffset > windowY + WINDOW_H - 25) {
                yOffset += 50;
                continue;
            }

            boolean hoverItem = mouseX >= windowX + 10 && mouseX <= windowX + WINDOW_W - 10 &&
                    mouseY >= yOffset && mouseY <= yOffset + 50;

            if (hoverItem) {
                graphics.m_280509_(windowX + 10, yOffset, windowX + WINDOW_W - 10, yOffset + 50, COLOR_HOVER);
            }

            // Аватар с математическим центрированием
            int avatarSize = 36;
            int avatarX = windowX + 20;
            int avatarY = yOffset + 7;

            if (contact.avatar != null) {
                drawRoundedRect(graphics, avatarX, avatarY, avatarSize, avatarSize, avatarSize / 2, 0xFFFFFFFF);
                graphics.m_280163_(contact.avatar, avatarX, avatarY, 0, 0, avatarSize, avatarSize, avatarSize, avatarSize);
            } else {
                // Derives a stable color from the name with the alpha byte forced opaque, so the
                // same name always gets the same fallback circle.
                int color = contact.name.hashCode() | 0xFF000000;
                drawRoundedRect(graphics, avatarX, avatarY, avatarSize, avatarSize, avatarSize / 2, color);

                String initial = contact.name.substring(0, 1).toUpperCase(Locale.ROOT);
                graphics.m_280137_(this.f_96547_, initial, avatarX + avatarSize / 2, avatarY + (avatarSize / 2) - 4, 0xFFFFFF);
            }

            graphics.m_280056_(this.f_96547_, contact.name, windowX + 65, yOffset + 20, 0xFFFFFF, false);
            yOffset += 50;
        }

        int totalHeight = contacts.size() * 50;
        // With 10 contacts, totalHeight = 500 and maxScroll = 500 - 282 = 218; with 5 or fewer, it
        // is 0 and no scrollbar is drawn.
        this.maxScroll = Math.max(0, totalHeight - listHeight);
        graphics.m_280618_();

        if (this.maxScroll > 0) {
            // Thumb length is proportional to the visible share: 282 / 500 * 282 ≈ 159; at
            // scrollOffset 109, the thumb top sits at listY + 109 / 218 * (282 - 159) ≈ listY +
            // 61.
            int scrollBarHeight = (int) ((float) listHeight / totalHeight * listHeight);
            int scrollBarY = listY + (int)((float)scrollOffset / maxScroll * (listHeight - scrollBarHeight));
            // Ровный отступ от правого края для скроллбара
            graphics.m_280509_(windowX + WINDOW_W - 12, scrollBarY, windowX + WINDOW_W - 6, scrollBarY + scrollBarHeight, COLOR_SCROLLBAR);
        }

        if (System.currentTimeMillis() < statusMessageEndTime) {
            graphics.m_280137_(this.f_96547_, this.statusMessage, windowX + WINDOW_W / 2, windowY + WINDOW_H - 20, 0x888888);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons fall through to the superclass.
        if (button == 0) {
            // Закрыть
            if (mouseX >= windowX + WINDOW_W - 30 && mouseX <= windowX + WINDOW_W - 10 && mouseY >= windowY + 10 && mouseY <= windowY + 30) {
                this.m_7379_();
                return true;
            }

            // Клик по контакту (только в видимой области списка)
            int listY = windowY + HEADER_H + 45;
            int yOffset = listY - (int)scrollOffset;

            for (Contact contact : contacts) {
                // Mirrors the render layout and also requires the pointer to be inside the visible
                // list, so scrolled-out rows cannot be clicked; on a shared border pixel, the
                // upper row wins because it is checked first.
                if (mouseY >= listY && mouseY <= windowY + WINDOW_H - 25
                        && mouseX >= windowX + 10 && mouseX <= windowX + WINDOW_W - 10 && mouseY >= yOffset && mouseY <= yOffset + 50) {
                    // Passes this screen as the parent of the gallery.
                    Minecraft.m_91087_().m_91152_(new ScreenshotGalleryScreen(this, contact));
                    return true;
                }
                yOffset += 50;
            }

            // Клик по скроллбару для перетаскивания
            if (mouseX >= windowX + WINDOW_W - 12 && mouseX <= windowX + WINDOW_W - 6 && mouseY >= listY && mouseY <= windowY + WINDOW_H - 25) {
                isDraggingScroll = true;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Maps the absolute pointer position rather than the drag delta: a pointer 141 pixels
        // below listY gives 141 / 282 = 0.5, so scrollOffset becomes half of maxScroll after
        // clamping.
        if (isDraggingScroll && maxScroll > 0) {
            int listY = windowY + HEADER_H + 45;
            int listHeight = WINDOW_H - (HEADER_H + 45) - 25;
            double relativeY = mouseY - listY;
            double scrollPercent = relativeY / listHeight;
            this.scrollOffset = Mth.m_14008_(scrollPercent * maxScroll, 0.0, maxScroll);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing any mouse button ends a scrollbar drag.
        this.isDraggingScroll = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves the list by 20 pixels, with positive delta scrolling up;
        // returning true consumes every wheel event.
        this.scrollOffset -= delta * 20;
        this.scrollOffset = Mth.m_14008_(this.scrollOffset, 0.0, maxScroll);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter starts a search only while m_93696_ is true for the search box; otherwise the key
        // goes to the superclass.
        if (keyCode == GLFW.GLFW_KEY_ENTER && this.searchBox.m_93696_()) {
            performSearch();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void performSearch() {
        String targetUser = this.searchBox.m_94155_();
        // Empty input is ignored without changing the status line.
        if (targetUser.isEmpty()) return;
        setStatusMessage("§eПоиск...", 3000);

        // The callback may run off the client thread, so the work is rescheduled on Minecraft's
        // main thread before the shared list is changed or saved; a null chatId means the lookup
        // found nothing.
        TelegramClient.resolveUsernameToId(targetUser).thenAccept(chatId -> {
            Minecraft.m_91087_().execute(() -> {
                // Duplicates are detected by chatId, not by name, so the same account entered
                // under a different username reports that it already exists.
                if (chatId != null && contacts.stream().noneMatch(c -> c.chatId.equals(chatId))) {
                    Contact newContact = new Contact(targetUser, chatId, null);
                    contacts.add(newContact);
                    ContactsManager.saveContacts(contacts);
                    setStatusMessage("§aУспешно!", 3000);
                    // Rows show the initial-letter circle until the fetch completes and sets
                    // avatar, which render reads on every frame.
                    TelegramClient.fetchAvatar(chatId, targetUser).thenAccept(tex -> newContact.avatar = tex);
                } else {
                    // The § codes are Minecraft color prefixes: yellow for an existing contact and
                    // red for not found.
                    setStatusMessage(chatId != null ? "§eУже есть" : "§cНе найден", 3000);
                }
            });
        });
    }

    private void setStatusMessage(String msg, int duration) {
        this.statusMessage = msg;
        this.statusMessageEndTime = System.currentTimeMillis() + duration;
    }

    /**
     * Fills the whole rectangle in one solid block, so every shape drawn through this method has
     * square corners, whatever radius is passed.
     */
    private void drawRoundedRect(GuiGraphics graphics, int x, int y, int w, int h, int radius, int color) {
        graphics.m_280509_(x, y, x + w, y + h, color);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Contact entry: name is the username typed into the search box, and chatId is the resolved
     * identifier used for duplicate checks.
     */
    public static class Contact {
        public String name, chatId;
        /**
         * Marked transient so serializers that honor the keyword skip the texture; it stays null
         * until a fetch fills it in.
         */
        public transient ResourceLocation avatar;
        public Contact(String name, String chatId, ResourceLocation avatar) {
            this.name = name; this.chatId = chatId; this.avatar = avatar;
        }
    }
}
