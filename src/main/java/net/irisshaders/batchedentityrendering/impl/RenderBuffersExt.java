/*
 * Declares hooks to begin and end level rendering and to discard outlines.
 */
package net.irisshaders.batchedentityrendering.impl;

public interface RenderBuffersExt {
	void beginLevelRendering();
	void endLevelRendering();
	void discardOutlines();
}
