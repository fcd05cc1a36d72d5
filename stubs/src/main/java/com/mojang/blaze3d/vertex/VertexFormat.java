// Stand-in for Minecraft 1.20.1's VertexFormat: named elements laid out one after another.
package com.mojang.blaze3d.vertex;

import java.util.List;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class VertexFormat {
    public enum Mode {
        LINES(2), TRIANGLES(3), QUADS(4);

        public final int f_166946_;

        Mode(int primitiveLength) {
            this.f_166946_ = primitiveLength;
        }
    }

    private final ImmutableMap<String, VertexFormatElement> elementMapping;
    private final ImmutableList<VertexFormatElement> elements;
    private final int vertexSize;

    public VertexFormat(ImmutableMap<String, VertexFormatElement> elementMapping) {
        this.elementMapping = elementMapping;
        this.elements = elementMapping.values().asList();
        // Only the total byte size is derived here; the game's VertexFormat also keeps each
        // element's byte offset, which this stub does not.
        this.vertexSize = elements.stream().mapToInt(VertexFormatElement::m_86050_).sum();
    }

    public ImmutableList<VertexFormatElement> m_86023_() {
        return elements;
    }

    public int m_86020_() {
        return vertexSize;
    }

    public List<String> m_166911_() {
        return elementMapping.keySet().asList();
    }

    @Override
    public String toString() {
        return "format: " + elementMapping.keySet() + " " + vertexSize + " bytes";
    }
}
