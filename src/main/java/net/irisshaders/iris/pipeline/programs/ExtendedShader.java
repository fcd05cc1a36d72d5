package net.irisshaders.iris.pipeline.programs;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL20C;

/** A linked shader-pack program that can be bound in place of a vanilla one. */
public class ExtendedShader extends ShaderInstance {
	private final int programId;

	public ExtendedShader(String name, int programId) {
		super(name);
		this.programId = programId;
	}

	public int getId() {
		return programId;
	}

	public void apply() {
		GL20C.glUseProgram(programId);
	}
}
