package net.irisshaders.iris.compat.sodium.impl.shader_overrides;

/** State of the chunk renderer's depth prepass. */
public final class IrisChunkProgramOverrides {
	/** Whether the depth prepass may run at all. */
	public static boolean depthPrepass = true;
	/** Whether the colour pass may skip its bands once the prepass has laid down depth. */
	public static boolean prepassSkipBands = false;
	/** Set by the pack pipeline once its chunk programs can take a prepass. */
	public static boolean prepassReady;
	/** Set while the prepass draws. */
	public static boolean prepassActive;
	/** Set once the prepass of the current layer has drawn. */
	public static boolean prepassDone;

	private IrisChunkProgramOverrides() {
	}
}
