// Stand-in for Distant Horizons' terrain shader program: a real GL program fed 16-byte LOD vertices.
package com.seibel.distanthorizons.common.render.openGl.terrain;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class GlDhTerrainShaderProgram {
    private static final String VERTEX = """
            #version 150
            in vec4 vPosition;
            in vec4 color;
            uniform mat4 uCombinedMatrix;
            uniform float uWorldYOffset;
            out vec4 vertexColor;
            void main() {
                vertexColor = color;
                gl_Position = uCombinedMatrix * vec4(vPosition.x, vPosition.y + uWorldYOffset, vPosition.z, 1.0);
            }
            """;
    private static final String FRAGMENT = """
            #version 150
            in vec4 vertexColor;
            uniform int uIsWhiteWorld;
            uniform float uClipDistance;
            out vec4 fragColor;
            void main() {
                fragColor = uIsWhiteWorld == 1 ? vec4(1.0) : vertexColor;
            }
            """;
    private final int program;
    private final int vao = GL30.glGenVertexArrays();

    public GlDhTerrainShaderProgram() {
        program = GL20.glCreateProgram();
        for (int type : new int[] {GL20.GL_VERTEX_SHADER, GL20.GL_FRAGMENT_SHADER}) {
            int shader = GL20.glCreateShader(type);
            GL20.glShaderSource(shader, type == GL20.GL_VERTEX_SHADER ? VERTEX : FRAGMENT);
            GL20.glCompileShader(shader);
            GL20.glAttachShader(program, shader);
            GL20.glDeleteShader(shader);
        }
        GL20.glBindAttribLocation(program, 0, "vPosition");
        GL20.glBindAttribLocation(program, 1, "color");
        GL20.glLinkProgram(program);
    }

    public void bind() {
        GL20.glUseProgram(program);
        GL30.glBindVertexArray(vao);
    }

    public void fillUniformData(DhApiRenderParam renderParams) {
        float[] combined = new float[16];
        float[] projection = columns(renderParams.dhProjectionMatrix);
        new Matrix4f().set(projection).mul(new Matrix4f().set(columns(renderParams.dhModelViewMatrix))).get(combined);
        GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "uCombinedMatrix"), false, combined);
        GL20.glUniform1f(GL20.glGetUniformLocation(program, "uWorldYOffset"), renderParams.worldYOffset);
        GL20.glUniform1f(GL20.glGetUniformLocation(program, "uClipDistance"), renderParams.nearClipPlane);
        GL20.glUniform1i(GL20.glGetUniformLocation(program, "uIsWhiteWorld"), 0);
    }

    private static float[] columns(com.seibel.distanthorizons.api.objects.math.DhApiMat4f m) {
        return new float[] {m.m00, m.m10, m.m20, m.m30, m.m01, m.m11, m.m21, m.m31, m.m02, m.m12, m.m22, m.m32, m.m03, m.m13, m.m23, m.m33};
    }

    /** Points the program's attributes at a VBO of 16-byte vertices: unsigned short x, y, z, meta, then RGBA bytes. */
    public void bindVertexBuffer(int vboId) {
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vboId);
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 4, GL11.GL_UNSIGNED_SHORT, false, 16, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 4, GL11.GL_UNSIGNED_BYTE, true, 16, 8L);
    }

    public void unbind() {
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
    }
}
