// Stand-in for Minecraft 1.20.1's LocalPlayer: shows chat and action-bar messages.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    private final List<String> messages = new ArrayList<>();

    public LocalPlayer() {
        super("player", 0.0F, 64.0F, 0.0F);
    }

    /**
     * Logs and prints the line instead of showing it in chat or the action bar.
     */
    public void m_5661_(Component message, boolean actionBar) {
        String line = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messages.add(line);
        System.out.println(line);
    }

    public List<String> messages() {
        return messages;
    }
}
