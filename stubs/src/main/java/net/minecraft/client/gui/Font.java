// Stand-in for Minecraft 1.20.1's Font: the default font's character advances, for cutting and wrapping text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static int advance(char c) {
        return switch (c) {
            case 'i', '.', ',', ':', ';', '!', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 't', 'I', ' ', '(', ')', '[', ']', '{', '}', '"', '*' -> 4;
            case 'f', 'k', '<', '>' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    public int m_92895_(String text) {
        return text.chars().map(c -> advance((char) c)).sum();
    }

    public String m_92834_(String text, int width) {
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            used += advance(text.charAt(i));
            if (used > width) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Lines break only at spaces, so a word wider than the width stays whole on its line,
        // whereas the game breaks such a word.
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }
}
