/*
 * Holds one chunk vertex type whose format is the Iris terrain format; its toString builds a label
 * that reports that format's size, read from m_86020_, in bytes.
 */
package net.irisshaders.iris.compat.sodium.impl.vertex_format;

import com.mojang.blaze3d.vertex.VertexFormat;

import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType;

import net.irisshaders.iris.vertices.IrisVertexFormats;

public final class IrisModelVertexFormats {
	/** The chunk vertex type with the extended terrain elements a shader pack reads. */
	public static final ChunkVertexType MODEL_VERTEX_XHFP = new ChunkVertexType() {
		@Override
		public VertexFormat getVertexFormat() {
			return IrisVertexFormats.TERRAIN;
		}

		@Override
		public String toString() {
			return "XHFP (extended terrain, " + IrisVertexFormats.TERRAIN.m_86020_() + " bytes)";
		}
	};

	private IrisModelVertexFormats() {
	}
}
