// Stand-in for Flywheel 1.x's TextureBuffer: a buffer texture that shaders read instance data from.
package dev.engine_room.flywheel.backend.gl;

import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL31;

public class TextureBuffer {
    private final int handle = GL31.glGenTextures();

    public void bind(GlTextureUnit unit, int buffer) {
        GL13.glActiveTexture(unit.glEnum);
        GL31.glBindTexture(GL31.GL_TEXTURE_BUFFER, handle);
        GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL31.GL_RGBA32F, buffer);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }
}
