// Stand-in for the game's toast list (Minecraft 1.20.1): a new toast is printed as a line with the text it draws.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import prisma.host.Host;

public class ToastComponent {
    private final Minecraft minecraft;
    private final Map<Toast, Long> visible = new LinkedHashMap<>();

    public ToastComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public Minecraft m_94929_() { return minecraft; }

    public void m_94922_(Toast toast) {
        List<String> drawn = new ArrayList<>();
        toast.m_7172_(new GuiGraphics(drawn), this, 0);
        Host.print("[TOAST] " + String.join(" | ", drawn.stream().filter(l -> l.startsWith("text "))
                .map(l -> l.replaceAll("^text \"(.*)\" at .*$", "$1")).toList()));
        visible.put(toast, System.currentTimeMillis());
    }

    public void m_94920_(GuiGraphics graphics) {
        long now = System.currentTimeMillis();
        visible.entrySet().removeIf(e -> e.getKey().m_7172_(graphics, this, now - e.getValue()) == Toast.Visibility.HIDE);
    }
}
