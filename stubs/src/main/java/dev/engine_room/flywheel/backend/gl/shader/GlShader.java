// Stand-in for Flywheel 1.x's GlShader: a compiled GL shader object.
package dev.engine_room.flywheel.backend.gl.shader;

import org.lwjgl.opengl.GL20;

public class GlShader {
    private final int handle;

    public GlShader(int handle) {
        this.handle = handle;
    }

    public int handle() {
        return handle;
    }

    public void delete() {
        GL20.glDeleteShader(handle);
    }
}
