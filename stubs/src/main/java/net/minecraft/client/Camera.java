// Stand-in for Minecraft 1.20.1's Camera: placed from the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import org.joml.Vector3f;

public class Camera {
    private final Vector3f position = new Vector3f();
    private float yRot;
    private float xRot;

    /**
     * Ignores the level, detached, reverse and partial tick, so there is no third-person pull-back
     * or interpolation, unlike the game.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        setRotation(entity.yRot, entity.xRot);
        position.set(entity.position.x, entity.position.y + entity.m_20192_(), entity.position.z);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vector3f m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }

    @Override
    public String toString() {
        return "camera at " + position.x + "," + position.y + "," + position.z + " yaw " + yRot + " pitch " + xRot;
    }
}
