/*
 * Derives, once per extended vertex format, the start offset of every element and of the normal,
 * id, mid-texture, tangent and mid-block elements, and checks that the required elements exist and
 * that their sizes add up to the vertex size. Three shared layouts are built when the class loads:
 * terrain, entity and glyph. Only terrain requires a mid-block element, and only glyph marks its
 * normal element as not kept. Each per-element array is indexed like the format's element list.
 */
package net.irisshaders.iris.vertices;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public final class ExtendedVertexLayout {
    public static final ExtendedVertexLayout TERRAIN = new ExtendedVertexLayout(
            IrisVertexFormats.TERRAIN,
            IrisVertexFormats.ENTITY_ELEMENT,
            true,
            false
    );
    public static final ExtendedVertexLayout ENTITY = new ExtendedVertexLayout(
            IrisVertexFormats.ENTITY,
            IrisVertexFormats.ENTITY_ID_ELEMENT,
            false,
            false
    );
    public static final ExtendedVertexLayout GLYPH = new ExtendedVertexLayout(
            IrisVertexFormats.GLYPH,
            IrisVertexFormats.ENTITY_ID_ELEMENT,
            false,
            true
    );
    /**
     * Computed once when the class loads, and true only if the entity layout has exactly these
     * offsets; it must stay declared after ENTITY, or ENTITY would still be null here.
     */
    public static final boolean ENTITY_FAST_LAYOUT =
            ENTITY.vertexSize == 56
                    && ENTITY.normalOffset == 32
                    && ENTITY.idOffset == 36
                    && ENTITY.midTextureOffset == 42
                    && ENTITY.tangentOffset == 50;
    /**
     * Whether entity vertices may use the fixed layout checked by {@link #ENTITY_FAST_LAYOUT}.
     */
    public static boolean fastEntityVertices = true;

    public final int vertexSize;

    /**
     * An index into the element list, never -1 after construction succeeds, because the normal and
     * id elements both pass the check below.
     */
    public final int firstPendingElement;

    /**
     * The running sum of the sizes of all earlier elements, so the first element starts at 0.
     */
    public final int[] elementOffsets;

    /**
     * 0 for the normal element when the layout injects its own normal, -1 for every other element.
     */
    public final int[] keptNormalBits;

    /**
     * {@code remainingElements[i]} counts the non-padding elements from index {@code i} to the end;
     * {@code remainingElements[size]} is 0.
     */
    public final int[] remainingElements;

    public final int normalOffset;
    public final int idOffset;
    public final int midTextureOffset;
    public final int tangentOffset;
    /**
     * Outside terrain this falls back to the mid-texture offset, so it never holds -1.
     */
    public final int midBlockOffset;

    /** {@code -1} for the terrain layout, {@code 0} otherwise. */
    public final int terrainMask;

    private ExtendedVertexLayout(
            VertexFormat format,
            VertexFormatElement idElement,
            boolean terrain,
            boolean injectsNormal
    ) {
        ImmutableList<VertexFormatElement> elements = format.m_86023_();
        this.vertexSize = format.m_86020_();
        this.elementOffsets = new int[elements.size()];
        this.keptNormalBits = new int[elements.size()];
        // The extra slot keeps the last entry at 0, so the backward loop can read i + 1 at the
        // final element.
        this.remainingElements = new int[elements.size() + 1];

        int normalIndex = -1;
        int idIndex = -1;
        int normal = -1;
        int id = -1;
        int midTexture = -1;
        int tangent = -1;
        int midBlock = -1;

        int offset = 0;
        for (int i = 0; i < elements.size(); i++) {
            VertexFormatElement element = elements.get(i);
            this.elementOffsets[i] = offset;
            // Elements are matched by identity, and the first matching branch claims the element.
            if (element == DefaultVertexFormat.f_85809_) {
                normalIndex = i;
                normal = offset;
            } else if (element == idElement) {
                idIndex = i;
                id = offset;
            } else if (element == IrisVertexFormats.MID_TEXTURE_ELEMENT) {
                midTexture = offset;
            } else if (element == IrisVertexFormats.TANGENT_ELEMENT) {
                tangent = offset;
            } else if (element == IrisVertexFormats.MID_BLOCK_ELEMENT) {
                midBlock = offset;
            }
            offset += element.m_86050_();
        }

        // Throws for a format that lacks a required element or whose element sizes do not sum to
        // its vertex size; mid-block is required only for terrain.
        if (normal < 0 || id < 0 || midTexture < 0 || tangent < 0
                || (terrain && midBlock < 0) || offset != this.vertexSize) {
            throw new IllegalStateException("Unexpected extended vertex format layout: " + format);
        }

        for (int i = 0; i < elements.size(); i++) {
            this.keptNormalBits[i] = (injectsNormal && i == normalIndex) ? 0 : -1;
        }

        // The loop walks backward. For elements [A, PAD, B] the result is [2, 1, 1, 0].
        for (int i = elements.size() - 1; i >= 0; i--) {
            boolean padding = elements.get(i).m_86048_() == VertexFormatElement.Usage.PADDING;
            this.remainingElements[i] = this.remainingElements[i + 1] + (padding ? 0 : 1);
        }

        // The first pending element is the normal when it is injected, otherwise the id element.
        this.firstPendingElement = injectsNormal ? normalIndex : idIndex;
        this.normalOffset = normal;
        this.idOffset = id;
        this.midTextureOffset = midTexture;
        this.tangentOffset = tangent;
        this.midBlockOffset = terrain ? midBlock : midTexture;
        this.terrainMask = terrain ? -1 : 0;
    }

}
