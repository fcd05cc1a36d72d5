// Stand-in for the chunk renderer's RenderSectionManager: chunk geometry in the vertex type it chose, drawn with real GL.
package me.jellysquid.mods.sodium.client.render.chunk;

import me.jellysquid.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkMeshFormats;
import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryUtil;

import java.nio.ByteBuffer;

public class RenderSectionManager {
    private static final int QUADS = 1;
    private static final int VERTICES = 6 * QUADS;
    private final ChunkVertexType vertexType;
    private final int buffer;

    public RenderSectionManager() {
        ChunkVertexType vertexType = ChunkMeshFormats.COMPACT;
        this.vertexType = vertexType;
        this.buffer = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer);
        // Screen-filling quads, so each draw has real fragment work to time.
        int stride = vertexType.getVertexFormat().m_86020_();
        ByteBuffer vertices = MemoryUtil.memCalloc(VERTICES * stride);
        float[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, -1}, {1, 1}, {-1, 1}};
        for (int i = 0; i < VERTICES; i++) {
            vertices.putFloat(i * stride, corners[i % 6][0]).putFloat(i * stride + 4, corners[i % 6][1])
                    .putFloat(i * stride + 8, 0.9F - 0.1F * (i / 6));
        }
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertices, GL15.GL_STATIC_DRAW);
        MemoryUtil.memFree(vertices);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Ignores the matrices, pass and camera position and draws the same fixed quad each call,
     * where Sodium's draws the visible chunk section meshes of the pass.
     */
    public void renderLayer(ChunkRenderMatrices matrices, TerrainRenderPass pass, double x, double y, double z) {
        boolean colorWrites = GL11.glGetBoolean(GL11.GL_COLOR_WRITEMASK);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, buffer);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, vertexType.getVertexFormat().m_86020_(), 0L);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, VERTICES);
        GL20.glDisableVertexAttribArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        System.out.println("[sodium] drew " + pass.name() + " with " + vertexType + (colorWrites ? "" : ", colour writes off"));
    }
}
