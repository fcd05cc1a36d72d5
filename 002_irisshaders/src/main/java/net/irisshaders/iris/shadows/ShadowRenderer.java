package net.irisshaders.iris.shadows;

public final class ShadowRenderer {
	/** Set while the pipeline renders its shadow pass. */
	public static boolean ACTIVE = false;

	private ShadowRenderer() {
	}
}
