// Stand-in for the game's DefaultVertexFormat (Minecraft 1.20.1).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
}
