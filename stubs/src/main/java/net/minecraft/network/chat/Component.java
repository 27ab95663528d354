// Stand-in for the game's Component (Minecraft 1.20.1): plain text.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }
}
