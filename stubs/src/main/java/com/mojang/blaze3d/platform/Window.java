// Stand-in for the game's window (Minecraft 1.20.1): 1920x1080 at GUI scale 2.
package com.mojang.blaze3d.platform;

public final class Window {
    public int m_85441_() { return 1920; }

    public int m_85442_() { return 1080; }

    public double m_85449_() { return 2.0; }

    public int m_85445_() { return (int) (m_85441_() / m_85449_()); }

    public int m_85446_() { return (int) (m_85442_() / m_85449_()); }
}
