// Stand-in for the game's Screenshot (Minecraft 1.20.1): copies the frame, or writes it to screenshots/.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static NativeImage m_92279_(RenderTarget target) {
        return NativeImage.fromBufferedImage(target.frame.toBufferedImage());
    }

    public static void m_92289_(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        File dir = new File(gameDirectory, "screenshots");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date());
        File file = new File(dir, stamp + ".png");
        for (int i = 2; file.exists(); i++) file = new File(dir, stamp + "_" + i + ".png");
        try (NativeImage image = m_92279_(target)) {
            image.m_85056_(file);
            messageConsumer.accept(Component.m_237113_("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            messageConsumer.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
