package net.soltedex.screenshot_area_mod;

import static net.soltedex.screenshot_area_mod.GameTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import prisma.host.Host;

/** Loading, quick screenshot, settings, notifications. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModLoadingTest {
    @TempDir static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = GameTestSupport.start(dir, "discordWebhook", "hook-from-file");
    }

    @BeforeEach
    void noScreen() { closeScreens(host); }

    static JsonObject savedConfig() throws Exception {
        return new Gson().fromJson(Files.readString(dir.resolve("config/prisma_mod.json")), JsonObject.class);
    }

    /** Esc in game, then the pause screen's settings button. */
    static void openSettings() {
        if (host.mc.f_91080_ == null) host.key("ESCAPE", false, false);
        host.click(890, 520, 0);
        assertEquals("TelegramConfigScreen", screen(host));
    }

    @Test @Order(1)
    void modLoadsKeysConfigCommandAndPauseButton() {
        assertEquals(List.of(GLFW_KEY_F2, GLFW_KEY_U, GLFW_KEY_O), host.keyMappings.stream().map(k -> k.getKeyCode()).toList());
        assertEquals("hook-from-file", ModConfig.discordWebhook);

        host.command("/tg_send");
        assertEquals("TelegramContactsScreen", screen(host));
        host.key("ESCAPE", false, false);

        host.key("ESCAPE", false, false);
        assertEquals("PauseScreen", screen(host));
        assertTrue(host.render().contains("text \"[⚙ TG Настройки]\" at 842,516"));
    }

    @Test @Order(2)
    void f2SavesTheFrameAndReportsInChat() throws Exception {
        int from = Host.LOG.size();
        host.key("F2", false, false);
        assertEquals("none", screen(host));
        File shot = pngs(host).iterator().next();
        assertTrue(shot.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.png"));
        BufferedImage img = ImageIO.read(shot);
        assertEquals(List.of(1920, 1080, SCENE), List.of(img.getWidth(), img.getHeight(), img.getRGB(960, 540)));
        assertTrue(logged(from, "[CHAT] Saved screenshot as " + shot.getName()));
    }

    @Test @Order(3)
    void settingsSaveTokenAndToggleToFileAndReturnToPause() throws Exception {
        openSettings();
        host.click(400, 210, 0);           // token field
        host.type("123:abc");
        host.click(600, 160, 0);           // tab "Система"
        host.click(400, 195, 0);           // "Всплывающие Toasts" -> off
        host.click(420, 415, 0);           // СОХРАНИТЬ
        assertEquals("PauseScreen", screen(host));
        JsonObject cfg = savedConfig();
        assertFalse(cfg.get("useToasts").getAsBoolean());
        assertEquals("123:abc", cfg.get("botToken").getAsString());
        assertEquals("hook-from-file", cfg.get("discordWebhook").getAsString());
        assertFalse(ModConfig.useToasts);
    }

    @Test @Order(4)
    void escOnSettingsDropsChanges() throws Exception {
        String before = Files.readString(dir.resolve("config/prisma_mod.json"));
        openSettings();
        host.click(600, 160, 0);
        host.click(400, 195, 0);           // toasts -> on, not saved
        host.key("ESCAPE", false, false);
        assertEquals("PauseScreen", screen(host));
        assertEquals(before, Files.readString(dir.resolve("config/prisma_mod.json")));
        assertFalse(ModConfig.useToasts);
    }

    @Test @Order(5)
    void notificationsGoToChatWhenToastsOffElseToast() throws Exception {
        int from = Host.LOG.size();
        areaShot(host, 100, 100, 300, 250);
        assertTrue(logged(from, "[CHAT] [SAVED] Processing complete"));
        assertTrue(Host.LOG.subList(from, Host.LOG.size()).stream().noneMatch(l -> l.startsWith("[TOAST]")));

        openSettings();
        host.click(600, 160, 0);
        host.click(400, 195, 0);           // toasts -> on
        host.key("ENTER", false, false);   // Enter saves too
        assertTrue(savedConfig().get("useToasts").getAsBoolean());
        host.key("ESCAPE", false, false);
        from = Host.LOG.size();
        areaShot(host, 100, 100, 300, 250);
        assertTrue(logged(from, "[TOAST] ✔ | SAVED | Processing complete"));
    }
}
