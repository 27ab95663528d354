package net.soltedex.screenshot_area_mod;

import static net.soltedex.screenshot_area_mod.GameTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import prisma.host.Host;

/** Properties, pin gallery and pinned pictures, full-screen viewer, image editor. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PinGalleryTest {
    @TempDir static Path dir;
    static Host host;
    static File shots, meta, a, b, c;

    @BeforeAll
    static void start() throws Exception {
        host = GameTestSupport.start(dir);
        host.tp(7.5, 70, -3.5);
        meta = areaShot(host, 100, 100, 300, 250);
        await(host, () -> !drawn(host.render(), ".*anim_.*"));  // the flyout's texture is gone
        shots = meta.getParentFile();
        a = solid(new File(shots, "a.png"), 320, 180);
        b = solid(new File(shots, "b.png"), 320, 180);
        c = solid(new File(shots, "c.png"), 320, 180);
    }

    @BeforeEach
    void reset() {
        closeScreens(host);
        PinnedOverlayManager.PINNED_IMAGES.clear();
    }

    /** Opens the pin gallery (key O) with the given pictures newest first, once their previews are loaded. */
    static void gallery(File... newestFirst) throws Exception {
        long t = System.currentTimeMillis() - 100_000;
        for (File f : pngs(host)) f.setLastModified(t - 1_000_000);
        for (File f : newestFirst) f.setLastModified(t -= 10_000);
        host.key("O", false, false);
        int n = pngs(host).size();
        await(host, () -> host.render().stream().filter(l -> l.contains("pin_")).count() == n);
    }

    static int x(int slot) { return 345 + slot % 3 * 135; }

    static int y(int slot) { return 202 + slot / 3 * 80; }

    /** Right click on a picture, then a left click on an option of its menu. */
    static void menu(int slot, int option) throws Exception {
        host.waitMs(300);                 // the gallery ignores clicks in its first 250 ms
        host.click(x(slot), y(slot), 1);
        host.click(x(slot) + 20, y(slot) + option * 20 + 10, 0);
    }

    @Test @Order(1)
    void leftClickPinsAndPinDragsResizesAndGoesOnOtherScreens() throws Exception {
        int textures = textures(host);
        gallery(a, b, c, meta);
        host.waitMs(300);
        host.click(x(0), y(0), 0);
        assertEquals("none", screen(host));
        assertEquals(1, PinnedOverlayManager.PINNED_IMAGES.size());
        assertEquals(textures + 1, textures(host), "the gallery keeps only the pinned picture's texture");
        assertTrue(drawn(host.render(), "blit .*pin_a\\.png_\\d+ at 10,10 size 240x135"));

        host.key("ESCAPE", false, false);  // the pause screen
        host.click(20, 20, 0);
        host.drag(120, 70, 0);
        host.scroll(120, 70, 2);          // resizes while dragged
        host.release(120, 70, 0);
        host.scroll(120, 70, 2);          // not dragged: no resize
        assertTrue(drawn(host.render(), "blit .*pin_a\\.png_\\d+ at 110,60 size 293x165"));
        host.click(150, 100, 1);
        assertTrue(PinnedOverlayManager.PINNED_IMAGES.isEmpty());
        assertEquals(textures, textures(host));
        assertFalse(drawn(host.render(), ".*pin_.*"));
    }

    @Test @Order(2)
    void propertiesShowTheAreaScreenshotsDataOrNoData() throws Exception {
        gallery(meta, a);
        menu(0, 4);
        List<String> frame = host.render();
        for (String s : new String[] {"Steve", "minecraft:overworld", "7 70 -4", meta.getName()})
            assertTrue(drawn(frame, "text \"" + s + "\" at .*"), s);
        host.click(900, 500, 0);          // closes the properties and the menu
        menu(1, 4);
        frame = host.render();
        assertTrue(drawn(frame, "text \"No Data\" at .*"));
        assertFalse(drawn(frame, "text \"Steve\" at .*"));
    }

    @Test @Order(3)
    void viewerZoomsBetween50And1000PercentResetsAndReturns() throws Exception {
        gallery(a);
        menu(0, 0);
        assertEquals("FullScreenImageScreen", screen(host));
        assertFalse(drawn(host.render(), ".*Зум.*"));
        for (int i = 0; i < 50; i++) host.scroll(480, 270, 1);
        assertTrue(drawn(host.render(), "text \"Зум: 1000%\" at .*"));
        for (int i = 0; i < 50; i++) host.scroll(480, 270, -1);
        assertTrue(drawn(host.render(), "text \"Зум: 50%\" at .*"));
        host.key("R", false, false);
        assertFalse(drawn(host.render(), ".*Зум.*"));
        host.click(480, 270, 1);
        assertEquals("PinGalleryScreen", screen(host));
    }

    @Test @Order(4)
    void editorBakesABoxIntoTheFile() throws Exception {
        gallery(b);
        menu(0, 2);
        assertEquals("ImageEditorScreen", screen(host));
        host.key("R", false, false);
        drag(host, 200, 200, 400, 300);
        host.key("ENTER", false, false);
        assertEquals("PinGalleryScreen", screen(host));
        var img = ImageIO.read(b);
        boolean red = false;
        for (int x = 0; x < 320; x++) for (int y = 0; y < 180; y++) red |= red(img.getRGB(x, y));
        assertTrue(red);
    }

    @Test @Order(5)
    void editorLeavesTheFileOnEscOrWhenNothingDrawn() throws Exception {
        byte[] before = Files.readAllBytes(c.toPath());
        gallery(c);
        menu(0, 2);
        host.key("R", false, false);
        drag(host, 200, 200, 400, 300);
        host.key("ESCAPE", false, false);
        assertEquals("PinGalleryScreen", screen(host));
        menu(0, 2);
        host.key("ENTER", false, false);
        assertEquals("PinGalleryScreen", screen(host));
        assertArrayEquals(before, Files.readAllBytes(c.toPath()));
        assertTrue(c.lastModified() < System.currentTimeMillis() - 50_000, "not rewritten");
    }

    @Test @Order(6)
    void menuRenamesUnlessNameTakenAndDeletes() throws Exception {
        gallery(a, b, c);
        menu(1, 1);
        host.key("BACKSPACE", false, false);
        host.type("z");
        host.key("ENTER", false, false);
        File z = new File(shots, "z.png");
        assertTrue(z.exists() && !b.exists());

        menu(1, 1);
        host.key("BACKSPACE", false, false);
        host.type("a");                   // taken
        host.key("ENTER", false, false);
        assertTrue(z.exists() && a.exists());

        int textures = textures(host);
        menu(2, 3);
        assertFalse(c.exists());
        assertTrue(Host.LOG.contains("[TOAST] ✔ | Файл удален | Скриншот стерт."));
        assertEquals(textures - 1, textures(host));

        menu(0, 1);                       // capitals and a space: the preview still loads
        host.key("BACKSPACE", false, false);
        host.type("My Shot");
        host.key("ENTER", false, false);
        host.key("ESCAPE", false, false);
        gallery(new File(shots, "My Shot.png"));
    }

    @Test @Order(7)
    void galleryReleasesItsPreviewsWhenClosedAlsoBeforeTheyLoad() throws Exception {
        int textures = textures(host);
        gallery();
        host.key("ESCAPE", false, false);
        assertEquals(textures, textures(host));
        host.key("O", false, false);
        host.key("ESCAPE", false, false);  // at once, the previews still loading
        host.waitMs(500);
        assertEquals(textures, textures(host));
    }
}
