// Stand-in for the game's chat (Minecraft 1.20.1): each message is printed as a line.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import prisma.host.Host;

public class ChatComponent {
    public void m_93785_(Component message) { Host.print("[CHAT] " + message.getString().replaceAll("§.", "")); }
}
