// Stand-in for the game's command source (Minecraft 1.20.1).
package net.minecraft.commands;

public class CommandSourceStack {
}
