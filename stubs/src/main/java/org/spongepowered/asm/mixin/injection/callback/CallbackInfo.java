// Stand-in for SpongePowered Mixin's CallbackInfo.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    public CallbackInfo(String name, boolean cancellable) {}
}
