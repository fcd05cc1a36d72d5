// Stand-in for Minecraft 1.20.1's FormattedCharSequence: one laid-out line of text.
package net.minecraft.util;

public class FormattedCharSequence {
    private final String text;

    public FormattedCharSequence(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
