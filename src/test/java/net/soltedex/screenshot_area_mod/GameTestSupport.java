package net.soltedex.screenshot_area_mod;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.Gson;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import prisma.host.Host;

/** Starts the game with the mod and plays a player's input; shared by the tests. */
final class GameTestSupport {
    static final int SCENE = 0xFF204060;

    /** Writes config/prisma_mod.json (defaults plus the given key/values) and starts the game. */
    static Host start(Path dir, Object... settings) throws Exception {
        Map<String, Object> cfg = new LinkedHashMap<>(Map.of("copyToClipboard", true, "useToasts", true,
                "saveLocalCopy", true, "defaultToolIndex", 2));
        for (int i = 0; i < settings.length; i += 2) cfg.put((String) settings[i], settings[i + 1]);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/prisma_mod.json"), new Gson().toJson(cfg));
        Host host = Host.start(Path.of("target/classes"), dir.toFile(), "Steve");
        host.scene(solid(dir.resolve("scene.png").toFile(), 1920, 1080));
        return host;
    }

    static String screen(Host host) {
        return host.mc.f_91080_ == null ? "none" : host.mc.f_91080_.getClass().getSimpleName();
    }

    /** Esc until no screen is open, so a failed test leaves no screen behind. */
    static void closeScreens(Host host) {
        for (int i = 0; i < 5 && host.mc.f_91080_ != null; i++) host.key("ESCAPE", false, false);
    }

    static File solid(File f, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, SCENE);
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
        return f;
    }

    static void await(Host host, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) host.waitMs(50);
        if (!done.getAsBoolean()) fail("timed out");
    }

    static boolean logged(int from, String line) { return Host.LOG.subList(from, Host.LOG.size()).contains(line); }

    static Set<File> pngs(Host host) {
        File[] f = new File(host.mc.f_91069_, "screenshots").listFiles((d, n) -> n.endsWith(".png"));
        return f == null ? Set.of() : new HashSet<>(Arrays.asList(f));
    }

    /** Ctrl+F2 and a drag from (x1,y1) to (x2,y2). */
    static void select(Host host, int x1, int y1, int x2, int y2) {
        host.key("F2", true, false);
        drag(host, x1, y1, x2, y2);
    }

    static void drag(Host host, int x1, int y1, int x2, int y2) {
        host.click(x1, y1, 0);
        host.drag(x2, y2, 0);
        host.release(x2, y2, 0);
    }

    /** An area screenshot saved with Enter; returns the new file (none when nothing was saved locally). */
    static File areaShot(Host host, int x1, int y1, int x2, int y2) throws Exception {
        Set<File> before = pngs(host);
        int from = Host.LOG.size();
        select(host, x1, y1, x2, y2);
        host.key("ENTER", false, false);
        await(host, () -> Host.LOG.subList(from, Host.LOG.size()).stream().anyMatch(l -> l.contains("SAVED")));
        Set<File> now = pngs(host);
        now.removeAll(before);
        return now.stream().findFirst().orElse(null);
    }

    static BufferedImage clipboardImage() throws Exception {
        return (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
    }

    static boolean red(int argb) {
        return (argb >> 16 & 255) > 200 && (argb >> 8 & 255) < 120 && (argb & 255) < 120;
    }

    /** Textures registered with the game and not released yet. */
    static int textures(Host host) throws Exception {
        Field f = host.mc.m_91097_().getClass().getDeclaredField("textures");
        f.setAccessible(true);
        return ((Map<?, ?>) f.get(host.mc.m_91097_())).size();
    }

    static boolean drawn(List<String> frame, String regex) { return frame.stream().anyMatch(l -> l.matches(regex)); }
}
