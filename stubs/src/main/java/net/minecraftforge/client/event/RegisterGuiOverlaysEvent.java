// Stand-in for Forge 47's RegisterGuiOverlaysEvent.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
}
