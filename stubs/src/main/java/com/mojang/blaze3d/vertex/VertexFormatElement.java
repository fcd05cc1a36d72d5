// Stand-in for Minecraft 1.20.1's VertexFormatElement: one attribute of a vertex format.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    public enum Type {
        FLOAT(4), UBYTE(1), BYTE(1), USHORT(2), SHORT(2), UINT(4), INT(4);

        private final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION, NORMAL, COLOR, UV, PADDING, GENERIC
    }

    private final int index;
    private final Type type;
    private final Usage usage;
    private final int count;

    /**
     * This stub has no check; the game throws IllegalStateException for a non-UV element whose
     * index isn't zero.
     */
    public VertexFormatElement(int index, Type type, Usage usage, int count) {
        this.index = index;
        this.type = type;
        this.usage = usage;
        this.count = count;
    }

    public int m_86049_() {
        return index;
    }

    public Usage m_86048_() {
        return usage;
    }

    public int m_86050_() {
        return type.size * count;
    }

    @Override
    public String toString() {
        return count + "," + usage + "," + type;
    }
}
