package net.irisshaders.iris.gui.option;

public class IrisVideoSettings {
	/** Shadow render distance in chunks, read back by the pipeline's shadow pass. */
	public static int shadowDistance = 32;

	private IrisVideoSettings() {
	}
}
