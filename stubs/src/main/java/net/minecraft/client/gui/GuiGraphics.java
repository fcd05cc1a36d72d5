// Stand-in for Minecraft 1.20.1's GuiGraphics: records the text and images a screen draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Nothing is drawn: each text or image call only appends a string to drawn, and gradients are
 * dropped.
 */
public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() {
        return drawn;
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        // gradients carry no text
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawn.add(text.toString());
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        drawn.add(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawn.add(text);
        return x + font.m_92895_(text);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawn.add(text.toString());
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add("[image " + texture + " " + width + "x" + height + "]");
    }
}
