/*
 * After every ProgramLinker.link returns, reports the new program's handle and its shaders'
 * handles to FlywheelCompat. This links the program handles IrisFlwPrograms looks up with the
 * shader handles whose vertex source MixinCompilation captures.
 */
package net.irisshaders.iris.compat.flywheel.mixin;

import dev.engine_room.flywheel.backend.compile.core.ProgramLinker;
import dev.engine_room.flywheel.backend.gl.shader.GlProgram;
import dev.engine_room.flywheel.backend.gl.shader.GlShader;

import java.util.List;
import java.util.function.Consumer;

import net.irisshaders.iris.compat.flywheel.FlywheelCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports every program Flywheel links, together with the handles of its shaders, to
 * {@link FlywheelCompat}.
 */
@Mixin(value = ProgramLinker.class, remap = false)
public class MixinProgramLinker {
	/**
	 * Fires for every linked program, not only instancing ones.
	 */
	@Inject(method = "link", at = @At("RETURN"))
	private void oculus$captureProgram(List<GlShader> shaders, Consumer<GlProgram> preLink, CallbackInfoReturnable<GlProgram> cir) {
		// Handles keep the list's order; an empty list gives an empty array.
		int[] shaderHandles = new int[shaders.size()];

		for (int i = 0; i < shaderHandles.length; i++) {
			shaderHandles[i] = shaders.get(i).handle();
		}

		// The return value is the program link just built.
		FlywheelCompat.onProgramLinked(cir.getReturnValue().handle(), shaderHandles);
	}
}
