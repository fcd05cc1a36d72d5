/*
 * At the end of Samplers' static initializer, reassigns the three final unit fields, made writable
 * through @Mutable, to the top units. Flywheel's buffers then stay clear of the lower units a
 * shader pack binds.
 */
package net.irisshaders.iris.compat.flywheel.mixin;

import dev.engine_room.flywheel.backend.Samplers;
import dev.engine_room.flywheel.backend.gl.GlTextureUnit;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Moves Flywheel's instance buffer and light texture units to the topmost units (29 to 31), above
 * the samplers a shader pack uses.
 */
@Mixin(value = Samplers.class, remap = false)
public class MixinSamplers {
	@Shadow
	@Final
	@Mutable
	public static GlTextureUnit INSTANCE_BUFFER;

	@Shadow
	@Final
	@Mutable
	public static GlTextureUnit LIGHT_LUT;

	@Shadow
	@Final
	@Mutable
	public static GlTextureUnit LIGHT_SECTIONS;

	/**
	 * TAIL lets the original assignments run first, so these values replace them before any other
	 * code reads the fields.
	 */
	@Inject(method = "<clinit>", at = @At("TAIL"))
	private static void oculus$moveBufferUnitsAboveShaderPackSamplers(final CallbackInfo ci) {
		INSTANCE_BUFFER = GlTextureUnit.T31;
		LIGHT_LUT = GlTextureUnit.T30;
		LIGHT_SECTIONS = GlTextureUnit.T29;
	}
}
