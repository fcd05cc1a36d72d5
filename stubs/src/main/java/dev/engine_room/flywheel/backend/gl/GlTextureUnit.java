// Stand-in for Flywheel 1.x's GlTextureUnit: the GL texture units by number.
package dev.engine_room.flywheel.backend.gl;

import org.lwjgl.opengl.GL13;

public enum GlTextureUnit {
    T0, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15,
    T16, T17, T18, T19, T20, T21, T22, T23, T24, T25, T26, T27, T28, T29, T30, T31;

    public final int number;
    public final int glEnum;

    GlTextureUnit() {
        this.number = ordinal();
        this.glEnum = GL13.GL_TEXTURE0 + ordinal();
    }
}
