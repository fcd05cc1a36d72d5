/*
 * Reworks the ore-vision scanner overlay of another mod so it draws against the scene depth that
 * post-processing exposes, not against the mod's own depth attachment. When a shader pack is
 * active or the main framebuffer has a depth texture, the pre-pass is cancelled and the mod's
 * depth texture is swapped for the main one. renderWorldLast is stopped at its cluster lookup and
 * replayed later inside a PostProcessingContext, either after the pack's final pass or through
 * renderWorldOverlay. celeritas$oreFrame marks that replay, and the scanner hook draws only while
 * it is set.
 */
package org.meldarix.celeritas.mixin.compat.mekanism;

import java.nio.FloatBuffer;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.apiimpl.VintagePostProcessing;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingApi;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingContext;
import org.meldarix.celeritas.interfaces.IRenderTargetExt;

@Pseudo
@Mixin(targets = "moremekasuitmodules.client.OreVisualEnhancementRenderer", remap = false)
public abstract class MixinOreVisualEnhancementRenderer {
    /**
     * The scan start timestamps use -1 for an inactive effect, and every check below relies on
     * that.
     */
    @Shadow @Final private Minecraft minecraft;
    @Shadow private int shaderProgram;
    @Shadow private int camPosUniform, zNearUniform, zFarUniform, aspectUniform, depthTexUniform;
    @Shadow private int framebufferObject, framebufferDepthTexture;
    @Shadow private long currentScanStart, currentMiningWaveStart, miningWaveDurationMs;
    @Shadow private Vec3d scannerCenter, miningWaveCenter;
    @Shadow private int scannerColor, miningWaveColor;

    @Shadow public abstract void renderWorldLast(RenderWorldLastEvent event);
    /**
     * Mixin binds these declarations to the target's own methods, so their bodies never run.
     */
    @Shadow private void setupCorners() { throw new AssertionError(); }
    @Shadow private void setupOverlayMatrices(int width, int height) { throw new AssertionError(); }
    @Shadow private void restoreOverlayMatrices() { throw new AssertionError(); }
    @Shadow private void setUniform(int location, float value) { throw new AssertionError(); }
    @Shadow private void setUniform(int location, Vec3d value) { throw new AssertionError(); }
    @Shadow private float computeScannerRadius() { throw new AssertionError(); }
    @Shadow private float computeMiningWaveRadius() { throw new AssertionError(); }
    @Shadow private void renderScannerPass(Framebuffer target, Vec3d center, float radius, int color) { throw new AssertionError(); }

    /**
     * True only when the current Iris pipeline is a shader-pack pipeline; a null pipeline yields
     * false.
     */
    @Unique private static boolean celeritas$shaderPackActive() {
        return Iris.getPipelineManager().getPipelineNullable() instanceof IrisRenderingPipeline;
    }

    @Unique private boolean celeritas$hasMainDepthTexture() {
        Framebuffer main = minecraft.func_147110_a();
        return main != null && ((IRenderTargetExt) main).getIris$depthTextureId() > 0;
    }

    @Inject(method = "preRenderScannerEffect", at = @At("HEAD"), cancellable = true)
    private void celeritas$keepShaderDepthAttachment(CallbackInfo ci) {
        // With neither a shader pack nor a main depth texture, the original pre-pass runs
        // unchanged.
        if (!celeritas$shaderPackActive() && !celeritas$hasMainDepthTexture()) return;

        // Skip the original pre-pass: only expire finished scans and put Minecraft's own depth
        // texture back on the main framebuffer. Overlays are rendered after post-processing instead.
        ci.cancel();

        long now = System.currentTimeMillis();
        // A scan expires after 2000 ms and a mining wave after its configured duration; for
        // example, a scan started at 10000 is reset to -1 once now reaches 12001.
        if (currentScanStart >= 0L && now - currentScanStart > 2000L) currentScanStart = -1L;
        if (currentMiningWaveStart >= 0L && now - currentMiningWaveStart > miningWaveDurationMs) {
            currentMiningWaveStart = -1L;
        }
        // Called on every pre-pass, but after its first success it returns at once because it
        // zeroes framebufferDepthTexture.
        celeritas$releaseLegacyDepth();
    }

    /**
     * Holds the event for the next final-pass callback, which consumes and clears it.
     */
    @Unique private RenderWorldLastEvent celeritas$pendingOreRender;
    /**
     * Created lazily and closed when a callback finds no pending event.
     */
    @Unique private PostProcessingApi.Registration celeritas$oreRegistration;
    /**
     * Non-null only while a replay of renderWorldLast is running.
     */
    @Unique private PostProcessingContext celeritas$oreFrame;
    @Unique private boolean celeritas$oreBridgeLogged;

    @Inject(method = "renderWorldLast", at = @At(value = "INVOKE", target = "Lmoremekasuitmodules/client/OreVisualScanClientCache;getClusters()Ljava/util/List;"), cancellable = true)
    private void celeritas$deferOreOverlay(RenderWorldLastEvent event, CallbackInfo ci) {
        // Inside the replay, the original body continues past the cluster lookup and draws.
        if (celeritas$oreFrame != null) return;
        if (!celeritas$shaderPackActive()) {
            // Without a shader pack, the replay happens immediately through renderWorldOverlay,
            // but only when a main depth texture exists.
            if (!celeritas$hasMainDepthTexture()) {
                return;
            }
            ci.cancel();
            VintagePostProcessing.INSTANCE.renderWorldOverlay(
                    event.getPartialTicks(), frame -> celeritas$renderOreOverlay(frame, event));
            return;
        }
        ci.cancel();
        // Only the latest event is kept; a second call before the callback overwrites the first.
        celeritas$pendingOreRender = event;
        if (celeritas$oreRegistration == null) {
            celeritas$oreRegistration = VintagePostProcessing.INSTANCE.getApi()
                    .onFinalPassComplete("moremekasuitmodules:ore_visual_enhancement", this::celeritas$renderOreAfterPack);
        }
        if (!celeritas$oreBridgeLogged) {
            Iris.logger.info("Rendering More MekaSuit Modules ore vision after shader-pack output using shared scene depth.");
            celeritas$oreBridgeLogged = true;
        }
    }

    @Unique private void celeritas$renderOreAfterPack(PostProcessingContext frame) {
        RenderWorldLastEvent event = celeritas$pendingOreRender;
        celeritas$pendingOreRender = null;
        // No frame was deferred since the last callback, so the registration is closed; the next
        // deferred frame registers again.
        if (event == null) {
            celeritas$oreRegistration.close();
            celeritas$oreRegistration = null;
            return;
        }
        celeritas$renderOreOverlay(frame, event);
    }

    @Unique
    private void celeritas$renderOreOverlay(PostProcessingContext frame, RenderWorldLastEvent event) {
        // Set before the replay so the two hooks above let drawing proceed; the finally block
        // clears it even if rendering throws, so it never leaks into a later frame.
        celeritas$oreFrame = frame;
        try {
            frame.withWorldState(() -> renderWorldLast(event));
        } finally {
            celeritas$oreFrame = null;
        }
    }

    @Inject(method = "renderScannerEffects", at = @At("HEAD"), cancellable = true)
    private void celeritas$renderSafeScanner(float partialTicks, CallbackInfo ci) {
        PostProcessingContext frame = celeritas$oreFrame;
        // Outside a replay, with no shader pack and no main depth texture, the original scanner
        // effects run.
        if (frame == null && !celeritas$shaderPackActive() && !celeritas$hasMainDepthTexture()) return;
        ci.cancel();
        // In every other case the original is cancelled, and drawing needs a replay frame, a
        // linked program and a positive final depth texture.
        if (frame == null || shaderProgram == 0 || frame.getFinalDepthTexture() <= 0) return;
        if (currentScanStart < 0L && currentMiningWaveStart < 0L) return;
        Entity camera = minecraft.func_175606_aa();
        if (camera == null || minecraft.field_71441_e == null) return;

        setupCorners();
        // Recover the clip planes from the perspective projection matrix.
        FloatBuffer projection = frame.getProjectionMatrix();
        // For an OpenGL-layout perspective matrix, element 10 is -(f+n)/(f-n) and element 14 is
        // -2fn/(f-n), so these quotients give n and f. Example: n=0.05 and f=256 give about
        // -1.00039 and -0.10002, and -0.10002/-2.00039 ≈ 0.05.
        float near = projection.get(14) / (projection.get(10) - 1.0F);
        float far = projection.get(14) / (projection.get(10) + 1.0F);
        // A non-finite or non-positive near falls back to 0.05; a far that is not beyond near
        // falls back to a game setting scaled by 32.
        float nearPlane = Float.isFinite(near) && near > 0.0F ? near : 0.05F;
        float farPlane = Float.isFinite(far) && far > nearPlane
                ? far : minecraft.field_71474_y.field_151451_c * 32.0F;
        frame.withNeutralState(() -> {
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            // Texture and blend state are set both through GlStateManager and with raw GL calls,
            // so GlStateManager's cache matches the real GL state.
            GlStateManager.func_179138_g(GL13.GL_TEXTURE0);
            GlStateManager.func_179144_i(frame.getFinalDepthTexture());
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, frame.getFinalDepthTexture());
            GL20.glUseProgram(shaderProgram);
            // The depth sampler reads unit 0, where the final depth texture was just bound.
            GL20.glUniform1i(depthTexUniform, 0);
            setUniform(camPosUniform, camera.func_174824_e(partialTicks));
            setUniform(zNearUniform, nearPlane);
            setUniform(zFarUniform, farPlane);
            setUniform(aspectUniform, (float) frame.getWidth() / frame.getHeight());
            GlStateManager.func_179147_l();
            GL11.glEnable(GL11.GL_BLEND);
            GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            setupOverlayMatrices(frame.getWidth(), frame.getHeight());
            // restoreOverlayMatrices runs in finally, so a failing pass still undoes
            // setupOverlayMatrices.
            try {
                Framebuffer target = minecraft.func_147110_a();
                if (currentScanStart >= 0L) {
                    renderScannerPass(target, scannerCenter, computeScannerRadius(), scannerColor);
                }
                if (currentMiningWaveStart >= 0L) {
                    renderScannerPass(target, miningWaveCenter, computeMiningWaveRadius(), miningWaveColor);
                }
            } finally {
                restoreOverlayMatrices();
            }
        });
    }

    @Unique
    private void celeritas$releaseLegacyDepth() {
        // Returns when framebufferDepthTexture is 0, meaning the texture was already released or
        // never created.
        if (framebufferDepthTexture == 0) return;
        Framebuffer main = minecraft.func_147110_a();
        int actualDepth = ((IRenderTargetExt) main).getIris$depthTextureId();
        // Without a real main depth texture, the mod's own texture is kept.
        if (actualDepth <= 0) return;

        // Read and draw bindings are saved separately because binding GL_FRAMEBUFFER below
        // replaces both.
        int read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.field_147616_f);
            // Attaches the main depth texture as depth, and as stencil too when stencil is
            // enabled, replacing the mod's attachment.
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, actualDepth, 0);
            if (main.isStencilEnabled()) {
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, actualDepth, 0);
            }
            // The mod's texture is deleted only when it differs from the main one, so a shared
            // texture survives.
            if (framebufferDepthTexture != actualDepth) GlStateManager.func_179150_h(framebufferDepthTexture);
            // Zeroing both fields marks the release as done.
            framebufferDepthTexture = 0;
            framebufferObject = 0;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw);
        }
    }
}
