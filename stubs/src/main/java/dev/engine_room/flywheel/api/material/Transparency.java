// Stand-in for Flywheel 1.x's Transparency.
package dev.engine_room.flywheel.api.material;

public enum Transparency {
    OPAQUE, ADDITIVE, LIGHTNING, GLINT, CRUMBLING, TRANSLUCENT, ORDER_INDEPENDENT
}
