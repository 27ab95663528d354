/*
 * Wires the client side of the mod into Forge: the constructor attaches key-mapping, overlay and
 * client-setup listeners to the mod bus and registers this instance on the game bus. The game bus
 * then delivers command registration and client ticks to the annotated methods. Each tick turns
 * pending key presses into a screenshot or into one of three screens.
 */
package net.soltedex.screenshot_area_mod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.commands.Commands;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ScreenshotMod.MODID)
public class ScreenshotMod {
    public static final String MODID = "screenshot_area_mod";

    static {
        // Runs at class load, before the constructor, so the property is in place before any AWT
        // code reads it.
        System.setProperty("java.awt.headless", "false");
    }

    public ScreenshotMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 1. Регистрация KeyMappings
        modEventBus.addListener(ModKeyBindings::register);

        // 2. Регистрация слоя (Overlay)
        modEventBus.addListener(this::registerOverlays);

        // 3. Регистрация обработчиков событий (команды, тик)
        MinecraftForge.EVENT_BUS.register(this);

        // 4. Слушатель инициализации клиента
        modEventBus.addListener(this::onClientSetup);
    }

    private void registerOverlays(RegisterGuiOverlaysEvent event) {
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // Config is loaded once, at client setup, after the key mappings are registered.
        ModConfig.load();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Registers an argument-free "tg_send" command whose Brigadier result of 1 marks success.
        event.getDispatcher().register(Commands.m_82127_("tg_send")
                .executes(context -> {
                    // Opening the screen is passed to execute, so it runs as a queued task instead
                    // of inside command dispatch.
                    Minecraft.m_91087_().execute(() -> Minecraft.m_91087_().m_91152_(new TelegramContactsScreen()));
                    return 1;
                })
        );
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Ticks fire in both phases; acting only at END avoids handling keys twice, and the
        // f_91073_ check skips ticks while it is null.
        if (event.phase == TickEvent.Phase.END && Minecraft.m_91087_().f_91073_ != null) {
            Minecraft mc = Minecraft.m_91087_();

            // СКРИНШОТ (с Ctrl — выбор области)
            while (ModKeyBindings.AREA_SCREENSHOT.m_90859_()) {

                if (net.minecraft.client.gui.screens.Screen.m_96637_()) {
                    mc.m_91152_(new ScreenshotSelectionScreen());
                } else {
                    Screenshot.m_92289_(mc.f_91069_, mc.m_91385_(), (msg) -> {
                        // The result message is queued through mc.execute before m_93785_ receives
                        // it.
                        mc.execute(() -> mc.f_91065_.m_93076_().m_93785_(msg));
                    });
                }
            }

            // МЕНЮ ТЕЛЕГРАМА
            while (ModKeyBindings.OPEN_TG_MENU.m_90859_()) {
                mc.m_91152_(new TelegramContactsScreen());
            }
            while (ModKeyBindings.OPEN_PINGALLERY_MENU.m_90859_()) {
                Minecraft.m_91087_().m_91152_(new PinGalleryScreen());
            }

        }
    }
}
