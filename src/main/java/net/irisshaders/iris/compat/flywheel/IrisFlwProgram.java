package net.irisshaders.iris.compat.flywheel;

import dev.engine_room.flywheel.backend.gl.shader.GlProgram;

import net.irisshaders.iris.pipeline.programs.ExtendedShader;

import org.lwjgl.opengl.GL20C;

/**
 * A shader-pack program handed to Flywheel in place of its instancing program. Binding one of the
 * sentinels makes the draws that follow be left out until {@link #finish()}.
 */
public class IrisFlwProgram extends GlProgram {
	/** Handed out while the program's sources are still being prepared. */
	public static final IrisFlwProgram PENDING = new IrisFlwProgram(null, false);
	/** Handed out when the program cannot be built. */
	public static final IrisFlwProgram SKIP = new IrisFlwProgram(null, false);

	private static boolean skipping;

	public final ExtendedShader shader;
	public final boolean shadow;

	public IrisFlwProgram(ExtendedShader shader, boolean shadow) {
		super(shader == null ? 0 : shader.getId());
		this.shader = shader;
		this.shadow = shadow;
	}

	@Override
	public void bind() {
		skipping = shader == null;
		if (shader != null) {
			shader.apply();
		}
	}

	@Override
	public void unbind() {
		finish();
	}

	/** Whether the program bound last is a sentinel, so its draws are left out. */
	public static boolean skipping() {
		return skipping;
	}

	/** Ends a run of draws: clears the sentinel state and unbinds the pack program. */
	public static void finish() {
		skipping = false;
		GL20C.glUseProgram(0);
	}
}
