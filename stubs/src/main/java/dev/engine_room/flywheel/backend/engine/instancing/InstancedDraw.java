// Stand-in for Flywheel 1.x's InstancedDraw: draws one mesh for each instance with real GL.
package dev.engine_room.flywheel.backend.engine.instancing;

import java.util.Set;

import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.backend.Samplers;
import dev.engine_room.flywheel.backend.gl.TextureBuffer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;

public class InstancedDraw {
    /**
     * This stub draws one fixed two-triangle quad and gives instance i the offset x = 2i: with a
     * count of 3, the texels are (0,0,0,0), (2,0,0,0) and (4,0,0,0). Flywheel instead draws each
     * instancer's own mesh with its real instance data.
     */
    private static final float[] QUAD = {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0};
    private static int mesh;
    private final InstanceType<?> type;
    private final Material material;
    private final int count;
    private final int instances;
    private final Set<Integer> drawnPrograms;

    public InstancedDraw(InstanceType<?> type, Material material, int count, Set<Integer> drawnPrograms) {
        this.type = type;
        this.material = material;
        this.count = count;
        this.drawnPrograms = drawnPrograms;
        float[] offsets = new float[count * 4];
        for (int i = 0; i < count; i++) {
            offsets[i * 4] = i * 2.0F;
        }
        this.instances = GL15.glGenBuffers();
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, instances);
        GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, offsets, GL15.GL_STATIC_DRAW);
        GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
    }

    public InstanceType<?> type() {
        return type;
    }

    public Material material() {
        return material;
    }

    public void render(TextureBuffer buffer) {
        if (mesh == 0) {
            mesh = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, mesh);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, QUAD, GL15.GL_STATIC_DRAW);
        }
        buffer.bind(Samplers.INSTANCE_BUFFER, instances);
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        GL20.glUniform1i(GL20.glGetUniformLocation(program, "_flw_instances"), Samplers.INSTANCE_BUFFER.number);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, mesh);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 12, 0L);
        GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, 6, count);
        GL20.glDisableVertexAttribArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        drawnPrograms.add(program);
        System.out.println("[flywheel] drew " + count + " " + type.name() + " instances with GL program " + program
                + " (GL error " + GL11.glGetError() + "), vertex source: " + vertexHead(program));
    }

    private static String vertexHead(int program) {
        int[] shaders = new int[8];
        int[] count = new int[1];
        GL20.glGetAttachedShaders(program, count, shaders);
        for (int i = 0; i < count[0]; i++) {
            if (GL20.glGetShaderi(shaders[i], GL20.GL_SHADER_TYPE) == GL20.GL_VERTEX_SHADER) {
                String[] lines = GL20.glGetShaderSource(shaders[i]).split("\n");
                return String.join(" | ", java.util.Arrays.copyOf(lines, Math.min(3, lines.length)));
            }
        }
        return "(none)";
    }
}
