package org.meldarix.celeritas.impl.render;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** The fixed-function projection and model-view matrices, read from or loaded into GL. */
public record GlMatrixSnapshot(Matrix4f projection, Matrix4f modelView) {
    public static GlMatrixSnapshot capture() {
        return new GlMatrixSnapshot(read(GL11.GL_PROJECTION_MATRIX), read(GL11.GL_MODELVIEW_MATRIX));
    }

    private static Matrix4f read(int matrix) {
        FloatBuffer values = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloatv(matrix, values);
        return new Matrix4f(values);
    }

    /** Loads both matrices and leaves the model-view matrix current. */
    public static void load(Matrix4f projection, Matrix4f modelView) {
        FloatBuffer values = BufferUtils.createFloatBuffer(16);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrixf(projection.get(values));
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadMatrixf(modelView.get(values));
    }
}
