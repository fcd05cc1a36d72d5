/*
 * Cancels InstancingPrograms.get at its head while IrisFlwPrograms.active() holds and returns the
 * shader-pack program instead; otherwise Flywheel's own lookup runs unchanged. The base program is
 * still obtained from Flywheel's compiler, with OIT forced off, and its handle plus the
 * shadow-pass flag key the shader-pack cache. The returned program may be IrisFlwProgram.PENDING
 * while its sources are prepared.
 */
package net.irisshaders.iris.compat.flywheel.mixin;

import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.backend.compile.ContextShader;
import dev.engine_room.flywheel.backend.compile.InstancingPrograms;
import dev.engine_room.flywheel.backend.compile.PipelineCompiler;
import dev.engine_room.flywheel.backend.gl.shader.GlProgram;

import net.irisshaders.iris.compat.flywheel.IrisFlwPrograms;
import net.irisshaders.iris.shadows.ShadowRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands out shader-pack programs in place of Flywheel's instancing programs.
 */
@Mixin(value = InstancingPrograms.class, remap = false)
public class MixinInstancingPrograms {
	/**
	 * Flywheel's compiler owned by the target; it still builds the base program whose handle keys
	 * the cache.
	 */
	@Shadow
	@Final
	private PipelineCompiler pipeline;

	/**
	 * Diverts to the shader-pack counterpart of the program without OIT, using the shadow variant
	 * during the shadow pass.
	 */
	@Inject(method = "get(Ldev/engine_room/flywheel/api/instance/InstanceType;Ldev/engine_room/flywheel/backend/compile/ContextShader;Ldev/engine_room/flywheel/api/material/Material;Ldev/engine_room/flywheel/backend/compile/PipelineCompiler$OitMode;)Ldev/engine_room/flywheel/backend/gl/shader/GlProgram;", at = @At("HEAD"), cancellable = true)
	private void oculus$useShaderPackProgram(
		InstanceType<?> instanceType,
		ContextShader contextShader,
		Material material,
		PipelineCompiler.OitMode oitMode,
		CallbackInfoReturnable<GlProgram> cir
	) {
		if (IrisFlwPrograms.active()) {
			// OIT is forced off to match the draw manager presenting order-independent materials
			// as translucent. A color program that cannot be built makes get throw and marks the
			// pipeline broken, so active() is false on later calls.
			cir.setReturnValue(IrisFlwPrograms.get(pipeline.get(instanceType, contextShader, material, PipelineCompiler.OitMode.OFF), ShadowRenderer.ACTIVE));
		}
	}
}
