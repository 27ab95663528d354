// Stand-in for the game's GameRenderer (Minecraft 1.20.1): there are no shaders.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static ShaderInstance m_172811_() { return null; }
}
