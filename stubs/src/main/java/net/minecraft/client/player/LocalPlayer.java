// Stand-in for the game's local player (Minecraft 1.20.1): a name and a position; system messages go to chat.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final String name;
    private double x, y, z;

    public LocalPlayer(String name, double x, double y, double z) {
        this.name = name;
        m_6034_(x, y, z);
    }

    public Component m_7755_() { return Component.m_237113_(name); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_213846_(Component message) { Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(message); }
}
