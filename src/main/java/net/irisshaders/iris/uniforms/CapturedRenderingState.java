/*
 * Keeps per-frame rendering values in one shared instance so that pack uniforms and vertex code
 * can read them. The two matrices are fixed objects whose contents the setters overwrite. The
 * entity, block-entity and item ids start at -1. A counter tracks nested explicit renders that
 * other mods request.
 */
package net.irisshaders.iris.uniforms;

import org.joml.Matrix4f;

/** Rendering state captured where the pipeline begins a level render, for the pack's uniforms and vertices. */
public class CapturedRenderingState {
	public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();

	/**
	 * The setters copy into these matrices with set and never swap the objects. A getter therefore
	 * returns the same matrix every time, a caller that keeps it sees later updates, and writing
	 * to it changes the captured state.
	 */
	private final Matrix4f gbufferModelView = new Matrix4f();
	private final Matrix4f gbufferProjection = new Matrix4f();
	private float tickDelta;
	/**
	 * All three ids are -1 until their setters first run.
	 */
	private int currentRenderedEntity = -1;
	private int currentRenderedBlockEntity = -1;
	private int currentRenderedItem = -1;
	private int explicitForeignRenderDepth;

	public Matrix4f getGbufferModelView() {
		return gbufferModelView;
	}

	public void setGbufferModelView(Matrix4f modelView) {
		gbufferModelView.set(modelView);
	}

	public Matrix4f getGbufferProjection() {
		return gbufferProjection;
	}

	public void setGbufferProjection(Matrix4f projection) {
		gbufferProjection.set(projection);
	}

	public float getTickDelta() {
		return tickDelta;
	}

	public void setTickDelta(float tickDelta) {
		this.tickDelta = tickDelta;
	}

	public int getCurrentRenderedEntity() {
		return currentRenderedEntity;
	}

	public void setCurrentEntity(int entity) {
		this.currentRenderedEntity = entity;
	}

	public int getCurrentRenderedBlockEntity() {
		return currentRenderedBlockEntity;
	}

	public void setCurrentBlockEntity(int blockEntity) {
		this.currentRenderedBlockEntity = blockEntity;
	}

	public int getCurrentRenderedItem() {
		return currentRenderedItem;
	}

	public void setCurrentRenderedItem(int item) {
		this.currentRenderedItem = item;
	}

	/** Marks the start of a render another mod asked for explicitly; such renders may nest. */
	public void pushExplicitForeignRender() {
		// Nesting is counted, so push, push, pop leaves a depth of 1 and
		// isExplicitForeignRenderActive stays true.
		explicitForeignRenderDepth++;
	}

	public void popExplicitForeignRender() {
		// A pop at depth 0 is ignored, so the depth never goes negative: push, pop, pop leaves 0
		// and the next push makes the state active again.
		if (explicitForeignRenderDepth > 0) {
			explicitForeignRenderDepth--;
		}
	}

	public boolean isExplicitForeignRenderActive() {
		return explicitForeignRenderDepth > 0;
	}
}
