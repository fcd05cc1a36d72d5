package net.irisshaders.iris.pipeline.programs;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.irisshaders.iris.vertices.IrisVertexFormats;

/** The vanilla programs a pack pipeline replaces: the pack program each one uses and the vertex format it draws. */
public enum ShaderKey {
	BASIC("gbuffers_basic", DefaultVertexFormat.f_85811_),
	TERRAIN_SOLID("gbuffers_terrain", IrisVertexFormats.TERRAIN),
	ENTITIES_SOLID("gbuffers_entities", IrisVertexFormats.ENTITY),
	TEXT("gbuffers_entities", IrisVertexFormats.GLYPH),
	SHADOW_ENTITIES("shadow", IrisVertexFormats.ENTITY);

	public final String program;
	public final VertexFormat format;

	ShaderKey(String program, VertexFormat format) {
		this.program = program;
		this.format = format;
	}
}
