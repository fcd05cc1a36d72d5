// Stand-in for the chunk renderer's ChunkMeshFormats: its own compact vertex type.
package me.jellysquid.mods.sodium.client.render.chunk.vertex.format;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public class ChunkMeshFormats {
    public static final ChunkVertexType COMPACT = new ChunkVertexType() {
        @Override
        public VertexFormat getVertexFormat() {
            // A vanilla format here; Sodium's chunk vertex types return their own GL vertex
            // format.
            return DefaultVertexFormat.f_85811_;
        }

        @Override
        public String toString() {
            return "COMPACT (" + DefaultVertexFormat.f_85811_.m_86020_() + " bytes)";
        }
    };
}
