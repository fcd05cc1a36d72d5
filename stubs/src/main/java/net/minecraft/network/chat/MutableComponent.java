// Stand-in for Minecraft 1.20.1's MutableComponent: literal text with a colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting formatting;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        // Keeps one formatting; the game merges each into the existing style.
        this.formatting = formatting;
        return this;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return formatting == null ? text : text + " (" + formatting.name().toLowerCase() + ")";
    }
}
