// Stand-in for Flywheel 1.x's GlProgram: a linked GL program.
package dev.engine_room.flywheel.backend.gl.shader;

import org.lwjgl.opengl.GL20;

public class GlProgram {
    private final int handle;

    public GlProgram(int handle) {
        this.handle = handle;
    }

    public int handle() {
        return handle;
    }

    public void bind() {
        GL20.glUseProgram(handle);
    }

    public void unbind() {
        GL20.glUseProgram(0);
    }

    public void delete() {
        GL20.glDeleteProgram(handle);
    }
}
