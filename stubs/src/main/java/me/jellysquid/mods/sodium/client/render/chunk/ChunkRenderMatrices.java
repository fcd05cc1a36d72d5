// Stand-in for the chunk renderer's ChunkRenderMatrices.
package me.jellysquid.mods.sodium.client.render.chunk;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public record ChunkRenderMatrices(Matrix4f projection, Matrix4f modelView) {
    public static ChunkRenderMatrices from(PoseStack stack) {
        // The projection is always identity here; Sodium's copies RenderSystem's current
        // projection.
        return new ChunkRenderMatrices(new Matrix4f(), new Matrix4f(stack.m_85850_().m_252922_()));
    }
}
