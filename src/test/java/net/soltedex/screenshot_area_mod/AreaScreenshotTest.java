package net.soltedex.screenshot_area_mod;

import static net.soltedex.screenshot_area_mod.GameTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import prisma.host.Host;

/** Area screenshot and area copy; the editor's default tool and the save/copy/watermark settings. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AreaScreenshotTest {
    @TempDir static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = GameTestSupport.start(dir, "defaultToolIndex", 3); // RECT
    }

    @BeforeEach
    void noScreen() { closeScreens(host); }

    @Test @Order(1)
    void areaScreenshotSavesCutWithBoxMetadataClipboardToastAndFlyout() throws Exception {
        host.tp(100.7, 65, -20.2);
        int textures = textures(host);
        Set<File> before = pngs(host);
        int from = Host.LOG.size();
        select(host, 100, 100, 300, 250);
        drag(host, 150, 150, 250, 200);   // default tool from config: a box
        host.key("ENTER", false, false);
        await(host, () -> pngs(host).size() > before.size() && logged(from, "[TOAST] ✔ | SAVED | Processing complete"));
        assertNull(host.mc.f_91080_);
        File shot = pngs(host).stream().filter(f -> !before.contains(f)).findFirst().orElseThrow();
        BufferedImage img = ImageIO.read(shot);
        assertEquals(List.of(400, 300), List.of(img.getWidth(), img.getHeight()));
        assertTrue(red(img.getRGB(200, 100)), "box edge");
        assertEquals(SCENE, img.getRGB(200, 150), "box middle stays clear");
        assertEquals(SCENE, img.getRGB(20, 20));

        MetadataExtractor.ScreenshotInfo info = MetadataExtractor.extractInfo(shot);
        assertEquals(List.of("Steve", "minecraft:overworld", "100 65 -21"), List.of(info.player, info.dimension, info.coordinates));
        assertEquals(shot, ClipboardHelper.lastSavedFile);
        BufferedImage clip = clipboardImage();
        assertEquals(List.of(400, 300), List.of(clip.getWidth(), clip.getHeight()));

        host.waitMs(700);
        assertTrue(drawn(host.render(), "blit .*anim_" + shot.getName() + "_\\d+ at 790,440 size 160x90"));
        host.waitMs(3500);                // the flyout is over: its texture is released
        assertFalse(drawn(host.render(), ".*anim_.*"));
        assertEquals(textures, textures(host));
    }

    @Test @Order(2)
    void selectionOfTenPixelsOrLessIsDropped() throws Exception {
        Set<File> before = pngs(host);
        select(host, 100, 100, 110, 300);
        host.key("ENTER", false, false);
        host.waitMs(300);
        assertEquals(before, pngs(host));
        assertInstanceOf(ScreenshotSelectionScreen.class, host.mc.f_91080_);
        assertFalse(drawn(host.render(), "text \"SAVE\".*"), "still selecting: no editor toolbar");
    }

    @Test @Order(3)
    void ctrlCCopiesTheDrawnCutAndKeepsEditing() throws Exception {
        Set<File> before = pngs(host);
        int from = Host.LOG.size();
        select(host, 100, 100, 250, 200);
        drag(host, 120, 120, 200, 180);
        host.key("C", true, false);
        await(host, () -> logged(from, "[TOAST] ✔ | COPIED | Copied to clipboard"));
        BufferedImage clip = clipboardImage();
        assertEquals(List.of(300, 200), List.of(clip.getWidth(), clip.getHeight()));
        assertTrue(red(clip.getRGB(120, 40)));
        assertInstanceOf(ScreenshotSelectionScreen.class, host.mc.f_91080_);
        assertEquals(before, pngs(host));

        int again = Host.LOG.size();      // closing the screen at once does not stop the copy
        host.key("C", true, false);
        host.key("ESCAPE", false, false);
        await(host, () -> logged(again, "[TOAST] ✔ | COPIED | Copied to clipboard"));
    }

    /** Through the settings screen: Esc, the pause screen's button, a tab, toggles, Enter. */
    static void settings(int tabX, int... toggleYs) {
        host.key("ESCAPE", false, false);
        host.click(890, 520, 0);
        host.click(tabX, 160, 0);
        for (int y : toggleYs) host.click(400, y, 0);
        host.key("ENTER", false, false);
        host.key("ESCAPE", false, false);
    }

    @Test @Order(4)
    void settingsRuleSavingCopyingAndWatermarks() throws Exception {
        settings(600, 230, 290);          // Система: save local copy off, date watermark on
        Set<File> before = pngs(host);
        assertNull(areaShot(host, 100, 100, 300, 250));
        assertEquals(before, pngs(host));
        BufferedImage clip = clipboardImage();
        assertEquals(List.of(400, 300), List.of(clip.getWidth(), clip.getHeight()));
        assertEquals(SCENE, clip.getRGB(20, 20));
        boolean mark = false;
        for (int x = 300; x < 394; x++) for (int y = 280; y < 294; y++) mark |= clip.getRGB(x, y) == 0xFFFFFFFF;
        assertTrue(mark, "date watermark in the bottom right corner");

        settings(420, 265);               // Редактор: auto copy off
        settings(600, 230);               // Система: save local copy on
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("marker"), null);
        assertNotNull(areaShot(host, 100, 100, 300, 250));
        assertEquals("marker", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
