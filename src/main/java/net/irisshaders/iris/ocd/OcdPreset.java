/*
 * Defines five quality tiers, ordered from lowest to highest. Each bundles three distances, a
 * graphics mode, a shader shadow distance and a default FPS target. apply() writes the values into
 * the game options, sets the Iris shadow distance and saves the Iris config, optionally reloading
 * shaders. lower() and higher() step through declaration order, which is the ladder used by
 * adaptive FPS.
 */
package net.irisshaders.iris.ocd;

import java.io.IOException;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gui.option.IrisVideoSettings;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;

public enum OcdPreset {
	/**
	 * Declaration order is the quality ladder; the last argument is only a default target and does
	 * not rise with quality.
	 */
	POTATO("Potato", 6, 4, 6, 0.75D, GraphicsStatus.FAST, 30),
	BALANCED("Balanced", 10, 6, 12, 1.0D, GraphicsStatus.FANCY, 60),
	HIGH("High", 16, 8, 20, 1.0D, GraphicsStatus.FANCY, 75),
	ULTRA("Ultra", 24, 10, 32, 1.25D, GraphicsStatus.FANCY, 90),
	CINEMATIC("Cinematic", 32, 12, 48, 1.5D, GraphicsStatus.FANCY, 30);

	private final String displayName;
	private final int renderDistance;
	private final int simulationDistance;
	private final int shadowDistance;
	private final double entityDistance;
	private final GraphicsStatus graphicsStatus;
	private final int defaultTargetFps;

	OcdPreset(String displayName, int renderDistance, int simulationDistance, int shadowDistance,
			  double entityDistance, GraphicsStatus graphicsStatus, int defaultTargetFps) {
		this.displayName = displayName;
		this.renderDistance = renderDistance;
		this.simulationDistance = simulationDistance;
		this.shadowDistance = shadowDistance;
		this.entityDistance = entityDistance;
		this.graphicsStatus = graphicsStatus;
		this.defaultTargetFps = defaultTargetFps;
	}

	public String getDisplayName() { return displayName; }
	public int getDefaultTargetFps() { return defaultTargetFps; }
	public int getShadowDistance() { return shadowDistance; }

	public void apply(boolean reloadShaders) {
		Minecraft minecraft = Minecraft.m_91087_();
		minecraft.f_91066_.m_231984_().m_231514_(renderDistance);
		minecraft.f_91066_.m_232001_().m_231514_(simulationDistance);
		minecraft.f_91066_.m_232018_().m_231514_(entityDistance);
		minecraft.f_91066_.m_232060_().m_231514_(graphicsStatus);
		minecraft.f_91066_.m_92169_();

		// The shadow distance is set before the save and the optional reload, so both run with the
		// new value in place.
		IrisVideoSettings.shadowDistance = shadowDistance;
		try {
			Iris.getIrisConfig().save();
			if (reloadShaders) Iris.reload();
		} catch (IOException exception) {
			Iris.logger.error("Failed to apply OCD performance preset " + displayName, exception);
		}
	}

	public OcdPreset lower() {
		// Clamped at the ends: POTATO.lower() returns POTATO and CINEMATIC.higher() returns
		// CINEMATIC.
		return values()[Math.max(0, ordinal() - 1)];
	}

	public OcdPreset higher() {
		return values()[Math.min(values().length - 1, ordinal() + 1)];
	}

	/**
	 * A null, unknown or differently cased name falls back to BALANCED; valueOf matches case
	 * exactly, so "high" gives BALANCED.
	 */
	public static OcdPreset safeValueOf(String value) {
		if (value == null) return BALANCED;
		try {
			return valueOf(value);
		} catch (IllegalArgumentException ignored) {
			return BALANCED;
		}
	}
}
