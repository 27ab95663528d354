// Stand-in for the game's SharedConstants (Minecraft 1.20.1).
package net.minecraft;

public class SharedConstants {
    public static boolean m_136188_(char c) { return c != 167 && c >= ' ' && c != 127; }
}
