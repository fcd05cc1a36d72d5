package net.irisshaders.iris.pipeline;

/** A live world renderer that replaces the game's own while a shader pack is in use. */
public interface WorldRenderingPipeline {
	void destroy();
}
