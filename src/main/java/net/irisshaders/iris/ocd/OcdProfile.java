/*
 * Holds one named profile in public mutable fields, with the preset kept as its enum name;
 * getPreset parses it back, falling back to BALANCED.
 */
package net.irisshaders.iris.ocd;

public class OcdProfile {
	public String name;
	public String preset;
	public String shaderPack;
	public boolean shadersEnabled;
	public boolean adaptiveFps;
	public int targetFps;

	public OcdProfile() {
	}

	public OcdProfile(String name, OcdPreset preset, String shaderPack, boolean shadersEnabled, boolean adaptiveFps, int targetFps) {
		this.name = name;
		this.preset = preset.name();
		// A null pack becomes an empty string, which applyProfile treats as keeping the current
		// pack.
		this.shaderPack = shaderPack == null ? "" : shaderPack;
		this.shadersEnabled = shadersEnabled;
		this.adaptiveFps = adaptiveFps;
		this.targetFps = targetFps;
	}

	public OcdPreset getPreset() {
		return OcdPreset.safeValueOf(preset);
	}
}
