/*
 * Mixin accessor: casting a Camera to this interface lets callers invoke its setRotation, yaw
 * first, then pitch.
 */
package net.irisshaders.iris.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes {@link Camera}'s {@code setRotation} method.
 */
@Mixin(Camera.class)
public interface CameraAccessor {
    @Invoker("setRotation")
    void invokeSetRotation(float yaw, float pitch);
}
