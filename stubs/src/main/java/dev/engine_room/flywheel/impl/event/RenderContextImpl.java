// Stand-in for Flywheel 1.x's RenderContextImpl: what a render stage is drawn with.
package dev.engine_room.flywheel.impl.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import org.joml.Matrix4f;

public record RenderContextImpl(LevelRenderer renderer, ClientLevel level, RenderBuffers buffers, PoseStack stack,
                                Matrix4f projection, Camera camera, float partialTick) {
    public static RenderContextImpl create(LevelRenderer renderer, ClientLevel level, RenderBuffers buffers, PoseStack stack,
                                           Matrix4f projection, Camera camera, float partialTick) {
        return new RenderContextImpl(renderer, level, buffers, stack, projection, camera, partialTick);
    }

    public Matrix4f viewProjection() {
        return new Matrix4f(projection).mul(stack.m_85850_().m_252922_());
    }
}
