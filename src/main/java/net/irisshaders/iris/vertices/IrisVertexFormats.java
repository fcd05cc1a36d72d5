/*
 * Defines the extra vertex elements and the three formats built from them. ShaderKey uses TERRAIN
 * for solid terrain, ENTITY for entities and shadow entities, and GLYPH for text. ENTITY and GLYPH
 * carry a three-short id, the mid-texture coordinate and the tangent. TERRAIN carries a two-short
 * mc_Entity and at_midBlock in place of the id.
 */
package net.irisshaders.iris.vertices;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

/** The extended vertex formats a shader pack reads: the vanilla elements plus ids, mid-texture coordinate, tangent and mid-block. */
public final class IrisVertexFormats {
	/**
	 * ENTITY_ELEMENT and ENTITY_ID_ELEMENT share index 11 but never appear in the same format.
	 * ENTITY_ELEMENT is two signed shorts (4 bytes) and is used only by TERRAIN.
	 */
	public static final VertexFormatElement ENTITY_ELEMENT = new VertexFormatElement(11, VertexFormatElement.Type.SHORT, VertexFormatElement.Usage.GENERIC, 2);
	/**
	 * Three unsigned shorts (6 bytes), used by ENTITY and GLYPH under the name iris_Entity.
	 */
	public static final VertexFormatElement ENTITY_ID_ELEMENT = new VertexFormatElement(11, VertexFormatElement.Type.USHORT, VertexFormatElement.Usage.UV, 3);
	/**
	 * Two floats, which is 8 bytes.
	 */
	public static final VertexFormatElement MID_TEXTURE_ELEMENT = new VertexFormatElement(12, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 2);
	/**
	 * Four bytes; the 3-byte mid-block element follows it only in TERRAIN.
	 */
	public static final VertexFormatElement TANGENT_ELEMENT = new VertexFormatElement(13, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.GENERIC, 4);
	public static final VertexFormatElement MID_BLOCK_ELEMENT = new VertexFormatElement(14, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.GENERIC, 3);
	/**
	 * Two bytes of padding after the tangent in ENTITY and GLYPH. Their added elements total 6 + 8
	 * + 4 = 18 bytes, and this padding rounds that to 20.
	 */
	private static final VertexFormatElement PADDING_SHORT = new VertexFormatElement(0, VertexFormatElement.Type.BYTE, VertexFormatElement.Usage.PADDING, 2);

	/**
	 * ImmutableMap keeps insertion order, so the order of the puts is the order of the elements
	 * inside each vertex. Moving a put changes every later byte offset.
	 */
	public static final VertexFormat TERRAIN = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
		.put("Position", DefaultVertexFormat.f_85804_).put("Color", DefaultVertexFormat.f_85805_).put("UV0", DefaultVertexFormat.f_85806_)
		.put("UV2", DefaultVertexFormat.f_85808_).put("Normal", DefaultVertexFormat.f_85809_).put("Padding", DefaultVertexFormat.f_85810_)
		.put("mc_Entity", ENTITY_ELEMENT).put("mc_midTexCoord", MID_TEXTURE_ELEMENT).put("at_tangent", TANGENT_ELEMENT)
		.put("at_midBlock", MID_BLOCK_ELEMENT).put("Padding2", DefaultVertexFormat.f_85810_).build());

	/**
	 * GLYPH has the same layout without the element under UV1, so anything written into one of
	 * these two layouts must follow that difference.
	 */
	public static final VertexFormat ENTITY = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
		.put("Position", DefaultVertexFormat.f_85804_).put("Color", DefaultVertexFormat.f_85805_).put("UV0", DefaultVertexFormat.f_85806_)
		.put("UV1", DefaultVertexFormat.f_85807_).put("UV2", DefaultVertexFormat.f_85808_).put("Normal", DefaultVertexFormat.f_85809_)
		.put("Padding", DefaultVertexFormat.f_85810_).put("iris_Entity", ENTITY_ID_ELEMENT).put("mc_midTexCoord", MID_TEXTURE_ELEMENT)
		.put("at_tangent", TANGENT_ELEMENT).put("Padding2", PADDING_SHORT).build());

	public static final VertexFormat GLYPH = new VertexFormat(ImmutableMap.<String, VertexFormatElement>builder()
		.put("Position", DefaultVertexFormat.f_85804_).put("Color", DefaultVertexFormat.f_85805_).put("UV0", DefaultVertexFormat.f_85806_)
		.put("UV2", DefaultVertexFormat.f_85808_).put("Normal", DefaultVertexFormat.f_85809_).put("Padding", DefaultVertexFormat.f_85810_)
		.put("iris_Entity", ENTITY_ID_ELEMENT).put("mc_midTexCoord", MID_TEXTURE_ELEMENT).put("at_tangent", TANGENT_ELEMENT)
		.put("Padding2", PADDING_SHORT).build());

	private IrisVertexFormats() {
	}
}
