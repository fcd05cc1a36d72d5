// Stand-in for Flywheel 1.x's GlShader: a compiled GL shader object.
package dev.engine_room.flywheel.backend.gl.shader;

import org.lwjgl.opengl.GL20;

public class GlShader {
    private final int handle;
    public final ShaderType type;
    public final String name;

    public GlShader(int handle, ShaderType type, String name) {
        this.handle = handle;
        this.type = type;
        this.name = name;
    }

    public int handle() {
        return handle;
    }

    public void delete() {
        GL20.glDeleteShader(handle);
    }
}
