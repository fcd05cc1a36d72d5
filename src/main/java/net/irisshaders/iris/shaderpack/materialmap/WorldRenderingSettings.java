/*
 * Keeps one process-wide flag in a shared instance. The flag says whether the world renderer
 * should build with the extended vertex formats, and it stays false until a setter changes it.
 */
package net.irisshaders.iris.shaderpack.materialmap;

/** Settings the live pack pipeline gives the world renderer. */
public class WorldRenderingSettings {
	public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

	private boolean useExtendedVertexFormat;

	public boolean shouldUseExtendedVertexFormat() {
		return useExtendedVertexFormat;
	}

	public void setUseExtendedVertexFormat(boolean useExtendedVertexFormat) {
		this.useExtendedVertexFormat = useExtendedVertexFormat;
	}
}
