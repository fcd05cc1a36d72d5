// Stand-in for Minecraft 1.20.1's HitResult: what the crosshair points at.
package net.minecraft.world.phys;

import org.joml.Vector3f;

public class HitResult {
    private static int picks;
    private final int id = ++picks;
    private final Vector3f location;

    public HitResult(Vector3f location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "HitResult#" + id + " at " + location.x + "," + location.y + "," + location.z;
    }
}
