// Stand-in for Flywheel 1.x's Material: how instances are drawn.
package dev.engine_room.flywheel.api.material;

public interface Material {
    Transparency transparency();
}
