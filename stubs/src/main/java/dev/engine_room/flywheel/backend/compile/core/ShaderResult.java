// Stand-in for Flywheel 1.x's ShaderResult: a compiled shader or why it failed.
package dev.engine_room.flywheel.backend.compile.core;

import dev.engine_room.flywheel.backend.gl.shader.GlShader;

public sealed interface ShaderResult {
    record Success(GlShader shader, String infoLog) implements ShaderResult {
    }

    record Failure(String infoLog) implements ShaderResult {
    }
}
