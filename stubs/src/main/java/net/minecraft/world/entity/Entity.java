// Stand-in for Minecraft 1.20.1's Entity: a named thing with a position and a view direction.
package net.minecraft.world.entity;

import org.joml.Vector3f;

public class Entity {
    private final String type;
    public final Vector3f position;
    public float yRot;
    public float xRot;

    public Entity(String type, float x, float y, float z) {
        this.type = type;
        this.position = new Vector3f(x, y, z);
    }

    public float m_20192_() {
        return 1.62F;
    }

    @Override
    public String toString() {
        return type + " at " + position.x + "," + position.y + "," + position.z;
    }
}
