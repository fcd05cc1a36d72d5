/*
 * Wraps Sodium's drawChunkLayer to run an optional depth-only prepass. When the layer matches
 * RenderType.m_110451_(), the prepass is enabled and ready, no shadow pass is running, and the
 * tuner agrees, it draws DefaultTerrainRenderPasses.SOLID with color writes off before the normal
 * draw. The prepass state is shared with chunk shader code through static flags on
 * IrisChunkProgramOverrides. A redirect inside the method can turn off a shader-only branch after
 * a prepass. The RETURN hook clears that state and closes the timers that were opened.
 */
package net.irisshaders.iris.compat.sodium.mixin.shader_overrides;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;

import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;

import net.irisshaders.iris.compat.sodium.impl.shader_overrides.DepthPrepassTuner;
import net.irisshaders.iris.compat.sodium.impl.shader_overrides.IrisChunkProgramOverrides;
import net.irisshaders.iris.pipeline.PassTimers;
import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.fml.loading.LoadingModList;

import org.mibevia.embeddium.render.ShaderModBridge;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SodiumWorldRenderer.class)
public abstract class MixinSodiumWorldRendererDepthPrepass {

    @Shadow(remap = false)
    private RenderSectionManager renderSectionManager;

    /**
     * Checked once when the class loads. If a mod with id "voxy" is present, the redirect always
     * reports shaders as disabled.
     */
    @Unique
    private static final boolean ember$voxyLoaded = LoadingModList.get().getModFileById("voxy") != null;

    /**
     * Records that DepthPrepassTuner.begin() ran in this drawChunkLayer call, so the RETURN hook
     * calls end() exactly once for it.
     */
    @Unique
    private boolean ember$tuning;

    @Inject(method = "drawChunkLayer", at = @At("HEAD"), remap = false)
    private void ember$depthPrepass(RenderType renderLayer, PoseStack matrixStack, double x, double y, double z, CallbackInfo ci) {
        if (renderLayer != RenderType.m_110451_() || !IrisChunkProgramOverrides.depthPrepass || !IrisChunkProgramOverrides.prepassReady
                || renderSectionManager == null || ShadowRenderingState.areShadowsCurrentlyBeingRendered()) {
            return;
        }

        // Set before checking begin()'s result, because a frame without the prepass may still have
        // started a timestamp that end() must close.
        this.ember$tuning = true;
        if (!DepthPrepassTuner.begin()) {
            return;
        }

        ChunkRenderMatrices matrices = ChunkRenderMatrices.from(matrixStack);
        // With color writes off, the prepass fills only depth, which the main draw of the same
        // layer then tests against.
        GlStateManager._colorMask(false, false, false, false);
        PassTimers.begin("prepass");
        IrisChunkProgramOverrides.prepassActive = true;
        // The finally block restores color writes and clears prepassActive even if rendering
        // throws. prepassDone is set only when the prepass completes.
        try {
            renderSectionManager.renderLayer(matrices, DefaultTerrainRenderPasses.SOLID, x, y, z);
            IrisChunkProgramOverrides.prepassDone = true;
        } finally {
            IrisChunkProgramOverrides.prepassActive = false;
            GlStateManager._colorMask(true, true, true, true);
        }
        PassTimers.end();
        // This timer is closed by the RETURN hook for the same layer.
        PassTimers.begin("terrain_main");
    }

    /**
     * require = 0 lets the game load even if the call is not found. Returning false here skips
     * whatever drawChunkLayer guards with areShadersEnabled().
     */
    @Redirect(method = "drawChunkLayer", at = @At(value = "INVOKE", target = "Lorg/mibevia/embeddium/render/ShaderModBridge;areShadersEnabled()Z"), remap = false, require = 0)
    private boolean ember$skipBandsAfterPrepass() {
        return ShaderModBridge.areShadersEnabled() && !ember$voxyLoaded
                && !(IrisChunkProgramOverrides.prepassDone && IrisChunkProgramOverrides.prepassSkipBands);
    }

    @Inject(method = "drawChunkLayer", at = @At("RETURN"), remap = false)
    private void ember$endDepthPrepass(RenderType renderLayer, PoseStack matrixStack, double x, double y, double z, CallbackInfo ci) {
        // Cleared on every return, so a later layer never sees a prepass from an earlier one.
        IrisChunkProgramOverrides.prepassDone = false;
        if (renderLayer == RenderType.m_110451_()) {
            PassTimers.end();
        }
        if (this.ember$tuning) {
            this.ember$tuning = false;
            DepthPrepassTuner.end();
        }
    }
}
