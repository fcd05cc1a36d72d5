// Stand-in for Flywheel 1.x's ShaderType.
package dev.engine_room.flywheel.backend.gl.shader;

import org.lwjgl.opengl.GL20;

/**
 * This stub has only vertex and fragment types. Flywheel's ShaderType also has a compute type.
 */
public enum ShaderType {
    VERTEX(GL20.GL_VERTEX_SHADER), FRAGMENT(GL20.GL_FRAGMENT_SHADER);

    public final int glEnum;

    ShaderType(int glEnum) {
        this.glEnum = glEnum;
    }
}
