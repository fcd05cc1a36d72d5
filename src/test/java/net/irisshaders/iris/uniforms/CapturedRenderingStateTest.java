/*
 * Checks that explicit foreign renders on CapturedRenderingState nest.
 */
package net.irisshaders.iris.uniforms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CapturedRenderingStateTest {
	@Test
	void foreignRendersNest() {
		CapturedRenderingState state = new CapturedRenderingState();
		assertFalse(state.isExplicitForeignRenderActive());
		state.pushExplicitForeignRender();
		state.pushExplicitForeignRender();
		state.popExplicitForeignRender();
		assertTrue(state.isExplicitForeignRenderActive(), "the outer render is still active");
		state.popExplicitForeignRender();
		assertFalse(state.isExplicitForeignRenderActive());
		// This pop comes at depth zero and must not go below zero; otherwise the next push would
		// only climb back to zero and the state would read inactive.
		state.popExplicitForeignRender();
		state.pushExplicitForeignRender();
		assertTrue(state.isExplicitForeignRenderActive(), "an extra pop does not outlast the next push");
	}
}
