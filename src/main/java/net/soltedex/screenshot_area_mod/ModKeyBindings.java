package net.soltedex.screenshot_area_mod;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public class ModKeyBindings {
    // Клавиша для выделения области (KEY_F2)
    public static final KeyMapping AREA_SCREENSHOT = new KeyMapping(
            "key.screenshot_mod.area",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F2,
            "key.categories.misc"
    );

    // Клавиша для открытия меню Телеграма (KEY_U)
    public static final KeyMapping OPEN_TG_MENU = new KeyMapping(
            "key.screenshot_mod.open_tg",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            "key.categories.misc"
    );

    // Клавиша-хоткей для открытия каталога PingGallery (KEY_O)
    public static final KeyMapping OPEN_PINGALLERY_MENU = new KeyMapping(
            "key.screenshot_mod.open_pingallery",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            "key.categories.misc"
    );

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(AREA_SCREENSHOT);
        event.register(OPEN_TG_MENU); // Регистрируем клавишу Телеграма
        event.register(OPEN_PINGALLERY_MENU); // Регистрируем хоткей PingGallery
    }
}
