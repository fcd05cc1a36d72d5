// Stand-in for Minecraft 1.20.1's DefaultVertexFormat: the vanilla elements and formats used.
package com.mojang.blaze3d.vertex;

import com.google.common.collect.ImmutableMap;

/**
 * Holds only the elements and the two formats used here; Minecraft's class also defines many other
 * formats, such as POSITION_TEX and POSITION_COLOR.
 */
public class DefaultVertexFormat {
    public static final VertexFormatElement f_85804_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.POSITION, 3);
    public static final VertexFormatElement f_85805_ = new VertexFormatElement(0, VertexFormatElement.Type.UBYTE, VertexFormatElement.Usage.COLOR, 4);
    public static final VertexFormatElement f_85806_ = new VertexFormatElement(0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement f_85807_ = new VertexFormatElement(1, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement f_85808_ = new VertexFormatElement(2, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.UV, 2);
    public static final VertexFormatElement f_85809_ = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.NORMAL, 3);
    public static final VertexFormatElement f_85810_ = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.PADDING, 1);

    /** BLOCK: the vanilla chunk vertex. */
    public static final VertexFormat f_85811_ = new VertexFormat(ImmutableMap.of("Position", f_85804_, "Color", f_85805_,
            "UV0", f_85806_, "UV2", f_85808_, "Normal", f_85809_, "Padding", f_85810_));
    /** NEW_ENTITY: the vanilla entity vertex. */
    public static final VertexFormat f_85812_ = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder().put("Position", f_85804_)
            .put("Color", f_85805_).put("UV0", f_85806_).put("UV1", f_85807_).put("UV2", f_85808_).put("Normal", f_85809_)
            .put("Padding", f_85810_).build());
}
