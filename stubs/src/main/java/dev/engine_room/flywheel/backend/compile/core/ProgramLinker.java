// Stand-in for Flywheel 1.x's ProgramLinker: links shaders into a program with real GL.
package dev.engine_room.flywheel.backend.compile.core;

import java.util.List;
import java.util.function.Consumer;

import dev.engine_room.flywheel.backend.gl.shader.GlProgram;
import dev.engine_room.flywheel.backend.gl.shader.GlShader;
import org.lwjgl.opengl.GL20;

public class ProgramLinker {
    public GlProgram link(List<GlShader> shaders, Consumer<GlProgram> preLink) {
        GlProgram program = new GlProgram(GL20.glCreateProgram());
        for (GlShader shader : shaders) {
            GL20.glAttachShader(program.handle(), shader.handle());
        }
        preLink.accept(program);
        GL20.glLinkProgram(program.handle());
        if (GL20.glGetProgrami(program.handle(), GL20.GL_LINK_STATUS) == 0) {
            throw new IllegalStateException("Flywheel program failed to link: " + GL20.glGetProgramInfoLog(program.handle()));
        }
        return program;
    }
}
