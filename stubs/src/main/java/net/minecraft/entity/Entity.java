// Stand-in for Minecraft 1.12.2's Entity: where the view entity's eyes are.
package net.minecraft.entity;

import net.minecraft.util.math.Vec3d;

public class Entity {
    private final Vec3d eyes;

    public Entity(double x, double y, double z) {
        this.eyes = new Vec3d(x, y, z);
    }

    public Vec3d func_174824_e(float partialTicks) {
        return eyes;
    }
}
