// Stand-in for the chunk renderer's ChunkVertexType: the vertex layout chunk meshes are built with.
package me.jellysquid.mods.sodium.client.render.chunk.vertex.format;

import com.mojang.blaze3d.vertex.VertexFormat;

public interface ChunkVertexType {
    VertexFormat getVertexFormat();
}
