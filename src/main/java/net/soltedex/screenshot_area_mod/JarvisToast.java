package net.soltedex.screenshot_area_mod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;

public class JarvisToast implements Toast {
    private final Component title;
    private final Component subtitle;
    private long lastChanged;
    private boolean changed;

    public JarvisToast(Component title, Component subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public Visibility m_7172_(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible) {
        if (this.changed) {
            this.lastChanged = timeSinceLastVisible;
            this.changed = false;
        }

        // Рисуем стандартный фон Minecraft
        graphics.m_280218_(Toast.f_94893_, 0, 0, 0, 0, this.m_7828_(), this.m_94899_());

        // Синий квадратик (иконка)
        graphics.m_280509_(6, 6, 26, 26, 0xFF4A88C7);
        graphics.m_280137_(toastComponent.m_94929_().f_91062_, "✔", 16, 12, 0xFFFFFF);

        // Текст
        graphics.m_280614_(toastComponent.m_94929_().f_91062_, this.title, 32, 7, 0xFFFFFF, false);
        graphics.m_280614_(toastComponent.m_94929_().f_91062_, this.subtitle, 32, 18, 0xAAAAAA, false);

        // Показываем тост 3 секунды (3000 мс)
        return timeSinceLastVisible - this.lastChanged >= 3000L ? Visibility.HIDE : Visibility.SHOW;
    }

    // Глобальный метод для вызова уведомлений со всего мода: тост или сообщение в чат
    public static void show(String title, String subtitle) {
        if (ModConfig.useToasts) {
            Minecraft.m_91087_().m_91300_().m_94922_(new JarvisToast(Component.m_237113_(title), Component.m_237113_(subtitle)));
        } else {
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("§b[" + title + "] §a" + subtitle));
            }
        }
    }
}
