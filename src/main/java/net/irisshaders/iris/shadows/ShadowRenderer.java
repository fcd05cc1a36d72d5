package net.irisshaders.iris.shadows;

import org.joml.Matrix4f;

public final class ShadowRenderer {
	/** Set while the pipeline renders its shadow pass. */
	public static boolean ACTIVE = false;
	/** The shadow pass's model-view, which stays identity, and its projection, which the pipeline sets before it renders the pass. */
	public static final Matrix4f MODELVIEW = new Matrix4f();
	public static final Matrix4f PROJECTION = new Matrix4f();

	private ShadowRenderer() {
	}
}
