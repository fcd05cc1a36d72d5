// Stand-in for Flywheel 1.x's ContextShader: the context a program is compiled for.
package dev.engine_room.flywheel.backend.compile;

public enum ContextShader {
    DEFAULT, CRUMBLING
}
