// Stand-in for Flywheel 1.x's Samplers: the texture units Flywheel binds its data to.
package dev.engine_room.flywheel.backend;

import dev.engine_room.flywheel.backend.gl.GlTextureUnit;

public class Samplers {
    public static final GlTextureUnit INSTANCE_BUFFER = GlTextureUnit.T12;
    public static final GlTextureUnit LIGHT_LUT = GlTextureUnit.T13;
    public static final GlTextureUnit LIGHT_SECTIONS = GlTextureUnit.T14;
}
