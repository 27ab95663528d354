/*
 * Adds a button to the end of PauseScreen's init that, when pressed, creates a
 * TelegramConfigScreen with the current pause screen as its constructor argument.
 */
package net.soltedex.screenshot_area_mod.mixin;

import net.soltedex.screenshot_area_mod.TelegramConfigScreen;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    /**
     * TAIL runs this after the original init body has finished.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void addTelegramButton(CallbackInfo ci) {
        // Размеры кнопки
        int btnWidth = 120;
        int btnHeight = 20;

        // Координаты: правый нижний угол
        int x = this.f_96543_ - btnWidth - 10;
        int y = this.f_96544_ - btnHeight - 10;

        // The computed x, y, width and height go to m_252987_ before m_253136_, and the resulting
        // button is passed to m_142416_.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_("⚙ TG Настройки"),
                button -> this.f_96541_.m_91152_(new TelegramConfigScreen(this))
        ).m_252987_(x, y, btnWidth, btnHeight).m_253136_());
    }
}
