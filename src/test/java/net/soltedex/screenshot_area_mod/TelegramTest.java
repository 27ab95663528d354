package net.soltedex.screenshot_area_mod;

import static net.soltedex.screenshot_area_mod.GameTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import prisma.chat.ChatServer;
import prisma.host.Host;

/** Telegram contacts, sending from the gallery, the area screenshot's Telegram part, against the replacement chat server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TelegramTest {
    static final String TOKEN = "123:tok";
    @TempDir static Path dir;
    static Host host;
    static ChatServer server;
    static String hook;

    @BeforeAll
    static void start() throws Exception {
        Path srv = Files.createDirectories(dir.resolve("server"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", srv.resolve("alice.png").toFile());
        Files.writeString(srv.resolve("users.json"), "[{\"username\":\"alice\",\"id\":1001,\"avatar\":\"alice.png\"}]");
        server = ChatServer.start(0, TOKEN, srv.resolve("users.json").toFile(), srv.resolve("out").toFile(), List.of("42/hooktok"));
        System.setProperty("prisma.telegram.api", "http://127.0.0.1:" + server.port());
        hook = "http://127.0.0.1:" + server.port() + "/api/webhooks/42/hooktok";
        host = GameTestSupport.start(dir, "botToken", TOKEN, "discordWebhook", hook, "defaultChatId", "1001", "silentMode", true);
    }

    @AfterAll
    static void stop() { server.stop(); }

    static String screen() { return host.mc.f_91080_ == null ? "none" : host.mc.f_91080_.getClass().getSimpleName(); }

    static boolean shown(String text) { return host.render().stream().anyMatch(l -> l.contains(text)); }

    static boolean toast(int from, String title, String text) {
        return Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(l -> l.startsWith("[TOAST] ✔ | " + title + " | ") && l.contains(text));
    }

    /** Clears the search box (below the header, where its field is drawn), types the name and presses Enter. */
    static void search(String name) {
        host.click(400, 140, 0);
        for (int i = 0; i < 10; i++) host.key("BACKSPACE", false, false);
        host.type(name);
        host.key("ENTER", false, false);
    }

    /** From the game or the contacts: the contact's gallery, a picture, a caption, then TG or DS. */
    static void send(int pictureX, String caption, int buttonX) {
        if (host.mc.f_91080_ == null) host.key("U", false, false);
        host.click(480, 188, 0);
        assertEquals("ScreenshotGalleryScreen", screen());
        host.click(pictureX, 200, 0);
        host.click(400, 400, 0);
        host.type(caption);
        host.click(buttonX, 400, 0);
    }

    @Test @Order(1)
    void searchAddsSavesAndShowsContactWithAvatar() throws Exception {
        host.key("U", false, false);
        assertEquals("TelegramContactsScreen", screen());
        search("@alice");
        await(host, () -> shown("Успешно!"));
        assertTrue(host.render().contains("text \"@alice\" at 385,183"));
        String saved = Files.readString(dir.resolve("config/tg_contacts.json"));
        assertTrue(saved.contains("\"@alice\"") && saved.contains("\"1001\""), saved);
        await(host, () -> drawn(host.render(), "blit minecraft:dynamic/avatar_1001_\\d+ at 340,170 size 36x36"));

        search("@nobody");
        await(host, () -> shown("Не найден"));
        search("@alice");
        await(host, () -> shown("Уже есть"));
        search("");
        List<String> frame = host.render();
        assertTrue(drawn(frame, ".*Уже есть.*") && !drawn(frame, ".*Поиск.*"));
        assertEquals(1, frame.stream().filter(l -> l.startsWith("text \"@alice\" at 385,")).count());

        host.click(620, 80, 0);            // ✕
        assertEquals("none", screen());
    }

    @Test @Order(2)
    void gallerySendsToContactAndWebhookButNotAMissingAvi() throws Exception {
        File shot = solid(dir.resolve("screenshots/shot.png").toFile(), 320, 180);
        File thumb = solid(dir.resolve("screenshots/clip_thumb.png").toFile(), 320, 180);
        thumb.setLastModified(shot.lastModified() - 10_000);
        int from = Host.LOG.size();

        send(350, "hello tg", 620);
        await(host, () -> server.uploads.size() == 1 && toast(from, "TELEGRAM", "Отправлено: shot.png"));
        ChatServer.Upload u = server.uploads.get(0);
        assertEquals(List.of("1001", "hello tg", "shot.png", shot.length()), List.of(u.chat, u.caption, u.file, u.bytes));
        assertEquals("TelegramContactsScreen", screen());

        send(480, "clip", 620);            // the _thumb.png without its .avi
        assertTrue(toast(from, "ERROR", "AVI file not found"));
        assertEquals("ScreenshotGalleryScreen", screen());
        host.click(290, 130, 0);           // ←
        assertEquals("TelegramContactsScreen", screen());

        send(350, "hello ds", 660);
        await(host, () -> server.uploads.size() >= 2);
        u = server.uploads.get(1);
        assertEquals(List.of("webhook:42", "hello ds", "shot.png", 2), List.of(u.chat, u.caption, u.file, server.uploads.size()));
        host.click(620, 80, 0);
    }

    @Test @Order(3)
    void wrongTokenAndUnknownWebhookEndInErrorToasts() throws Exception {
        int from = Host.LOG.size(), n = server.uploads.size();
        try {
            ModConfig.botToken = "999:bad";
            send(350, "x", 620);
            await(host, () -> toast(from, "TELEGRAM", "Unauthorized"));
            ModConfig.discordWebhook = "http://127.0.0.1:" + server.port() + "/api/webhooks/7/nope";
            send(350, "x", 660);
            await(host, () -> toast(from, "DISCORD", "Unknown Webhook"));
            assertEquals(n, server.uploads.size());
        } finally {
            ModConfig.botToken = TOKEN;
            ModConfig.discordWebhook = hook;
            host.click(620, 80, 0);
        }
    }

    @Test @Order(4)
    void galleryReleasesItsPreviewsWhenLeftAlsoBeforeTheyLoad() throws Exception {
        host.key("U", false, false);
        int n = textures(host);
        host.click(480, 188, 0);
        await(host, () -> drawn(host.render(), "blit .*gallery_.*"));
        host.click(290, 130, 0);           // ←
        assertEquals(n, textures(host));
        host.click(480, 188, 0);
        host.click(290, 130, 0);           // ← at once, the previews still loading
        host.waitMs(500);
        assertEquals(n, textures(host));
        host.click(620, 80, 0);
    }

    @Test @Order(5)
    void areaScreenshotGoesSilentlyToDefaultChat() throws Exception {
        int n = server.uploads.size();
        File saved = areaShot(host, 100, 100, 300, 200);
        await(host, () -> server.uploads.size() > n);
        ChatServer.Upload u = server.uploads.get(n);
        assertEquals(List.of("1001", saved.getName(), saved.length(), true), List.of(u.chat, u.file, u.bytes, u.silent));
    }
}
