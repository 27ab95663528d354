// Stand-in for the game's Font (Minecraft 1.20.1): every character is 6 GUI pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * 6; }

    public FormattedText m_92854_(FormattedText text, int maxWidth) {
        String s = text.getString();
        int chars = Math.min(s.codePointCount(0, s.length()), maxWidth / 6);
        String cut = s.substring(0, s.offsetByCodePoints(0, chars));
        return () -> cut;
    }
}
