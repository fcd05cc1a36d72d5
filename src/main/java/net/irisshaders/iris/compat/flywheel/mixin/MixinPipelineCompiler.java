/*
 * Runs IrisFlwPrograms.clear() at the head of PipelineCompiler.delete(), so shader-pack programs
 * are released and their cache, keyed by Flywheel program handles, is emptied before those handles
 * are deleted.
 */
package net.irisshaders.iris.compat.flywheel.mixin;

import dev.engine_room.flywheel.backend.compile.PipelineCompiler;

import net.irisshaders.iris.compat.flywheel.IrisFlwPrograms;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into {@link PipelineCompiler#delete()}.
 */
@Mixin(value = PipelineCompiler.class, remap = false)
public class MixinPipelineCompiler {
	/**
	 * Drops the shader-pack programs before Flywheel deletes its own.
	 */
	@Inject(method = "delete", at = @At("HEAD"))
	private void oculus$dropShaderPackPrograms(CallbackInfo ci) {
		// Shaders go back to the pipeline only if it is still current; otherwise entries are just
		// dropped.
		IrisFlwPrograms.clear();
	}
}
