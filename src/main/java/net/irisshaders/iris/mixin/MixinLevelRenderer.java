/*
 * Injects at the head and at each return of the level render method m_109599_. When the current
 * pipeline is an IrisRenderingPipeline, the head hook begins level rendering with the pose stack's
 * top matrix as model-view plus the given projection, and the return hook finalizes it. With any
 * other pipeline, or none, rendering is left untouched.
 */
package net.irisshaders.iris.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the pack pipeline around the game's level render: its begin and shadow pass first, its final pass last. */
@Mixin(LevelRenderer.class)
public class MixinLevelRenderer {
	@Inject(method = "m_109599_", at = @At("HEAD"))
	private void iris$beginLevelRender(PoseStack poseStack, float partialTick, long finishNanos, boolean renderBlockOutline,
									   Camera camera, GameRenderer gameRenderer, Matrix4f projection, CallbackInfo ci) {
		// The pattern match both rejects null and narrows the type, so only an
		// IrisRenderingPipeline is driven.
		if (Iris.getPipelineManager().getPipelineNullable() instanceof IrisRenderingPipeline pipeline) {
			pipeline.beginLevelRendering(poseStack.m_85850_().m_252922_(), projection, partialTick, camera);
		}
	}

	/**
	 * RETURN fires at every normal return of the method, not when it throws.
	 */
	@Inject(method = "m_109599_", at = @At("RETURN"))
	private void iris$finishLevelRender(PoseStack poseStack, float partialTick, long finishNanos, boolean renderBlockOutline,
										Camera camera, GameRenderer gameRenderer, Matrix4f projection, CallbackInfo ci) {
		if (Iris.getPipelineManager().getPipelineNullable() instanceof IrisRenderingPipeline pipeline) {
			pipeline.finalizeLevelRendering();
		}
	}
}
