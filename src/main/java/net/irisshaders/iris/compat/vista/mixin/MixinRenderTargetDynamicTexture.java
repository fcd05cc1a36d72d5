/*
 * Intercepts swapBackToFront on the targeted class. When both targets are set, it cancels the
 * original method and copies writeTarget's color buffer into readTarget with one framebuffer blit.
 * It then rebinds the read and draw framebuffers that were bound before, so the surrounding
 * rendering sees unchanged GL bindings.
 */
package net.irisshaders.iris.compat.vista.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces Vista's {@code swapBackToFront()} with a direct framebuffer blit from the write target
 * to the read target, restoring the previously bound read/draw framebuffers afterwards.
 */
@Pseudo
@Mixin(targets = "net/mehvahdjukaar/ml_classes/RenderTargetDynamicTexture")
public class MixinRenderTargetDynamicTexture {
    @Shadow private RenderTarget readTarget;
    @Shadow private RenderTarget writeTarget;

    @Inject(method = "swapBackToFront", at = @At("HEAD"), cancellable = true)
    private void iris$blitWriteToRead(CallbackInfo ci) {
        // If either target is null, nothing is cancelled and the original method runs as usual.
        if (readTarget == null || writeTarget == null) return;
        ci.cancel();

        int prevRead = GL30C.glGetInteger(GL30C.GL_READ_FRAMEBUFFER_BINDING);
        int prevDraw = GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING);
        GL30C.glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, writeTarget.f_83920_);
        GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, readTarget.f_83920_);
        GL30C.glBlitFramebuffer(0, 0, writeTarget.f_83915_, writeTarget.f_83916_, 0, 0, readTarget.f_83915_, readTarget.f_83916_,
                GL30C.GL_COLOR_BUFFER_BIT, GL30C.GL_NEAREST);
        GL30C.glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, prevRead);
        GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, prevDraw);
    }
}
