// Stand-in for the game's VertexFormat (Minecraft 1.20.1).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { TRIANGLES, TRIANGLE_STRIP, QUADS }
}
