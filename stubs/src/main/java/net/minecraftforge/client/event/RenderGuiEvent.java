// Stand-in for Forge's RenderGuiEvent.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderGuiEvent extends Event {
    /**
     * Empty, unlike Forge's.
     */
    public static class Post extends RenderGuiEvent {
    }
}
