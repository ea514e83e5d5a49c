// Stand-in for the host (Forge): model events of the client, posted on the mod bus.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ModelEvent extends Event {
    public static class BakingCompleted extends ModelEvent {
    }
}
