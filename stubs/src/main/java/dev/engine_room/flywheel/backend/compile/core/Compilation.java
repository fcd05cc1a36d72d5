// Stand-in for Flywheel 1.x's Compilation: assembles a shader's full source and compiles it with GL.
package dev.engine_room.flywheel.backend.compile.core;

import dev.engine_room.flywheel.backend.gl.shader.GlShader;
import dev.engine_room.flywheel.backend.gl.shader.ShaderType;
import org.lwjgl.opengl.GL20;

public class Compilation {
    private final StringBuilder fullSource = new StringBuilder();

    public Compilation append(String source) {
        fullSource.append(source);
        return this;
    }

    public ShaderResult compile(ShaderType type, String name) {
        int handle = GL20.glCreateShader(type.glEnum);
        GL20.glShaderSource(handle, fullSource);
        GL20.glCompileShader(handle);
        String log = GL20.glGetShaderInfoLog(handle);
        if (GL20.glGetShaderi(handle, GL20.GL_COMPILE_STATUS) == 0) {
            GL20.glDeleteShader(handle);
            return new ShaderResult.Failure(name + ": " + log);
        }
        return new ShaderResult.Success(new GlShader(handle), log);
    }
}
