/*
 * Answers whether the shadow pass is running by reading ShadowRenderer.ACTIVE directly.
 */
package net.irisshaders.iris.shadows;

public final class ShadowRenderingState {
	private ShadowRenderingState() {
	}

	public static boolean areShadowsCurrentlyBeingRendered() {
		return ShadowRenderer.ACTIVE;
	}
}
