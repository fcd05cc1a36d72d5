/*
 * Hub screen that sends the player to the other OCD screens and flips two saved settings. Its
 * buttons sit in a two-column grid and open child screens, each given this screen as its parent so
 * Back or Done can return here. The setting toggles and the capture button write through the
 * shared OcdSettings instance. Each frame the render method reads OcdSettings and the performance
 * controller again, so the footer shows current values without any refresh logic. The status text
 * is set by handlers and drawn until another handler replaces it.
 */
package net.irisshaders.iris.ocd.gui;

import java.io.IOException;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.gui.screen.ShaderPackScreen;
import net.irisshaders.iris.ocd.OcdPerformanceController;
import net.irisshaders.iris.ocd.OcdRecoveryManager;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * OCD control center. Links the Iris shader browser with diagnostics, profiles,
 * performance tools, recovery, and Distant Horizons guidance.
 */
public class OcdControlCenterScreen extends Screen {
	/**
	 * Screen shown again when m_7379_ runs, which happens from the Done button.
	 */
	private final Screen parent;
	/**
	 * Feedback line set by button handlers and drawn only while its text is non-empty.
	 */
	private Component status = Component.m_237119_();

	public OcdControlCenterScreen(Screen parent) {
		super(Component.m_237113_("OCD Shaders Control Center"));
		this.parent = parent;
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		// The two 150-wide columns start 154 left of centre and 4 right of it, which leaves an
		// 8-pixel gap around the centre line; rows are 24 apart starting at y 70, giving 70, 94,
		// 118 and 142.
		int left = this.f_96543_ / 2 - 154;
		int right = this.f_96543_ / 2 + 4;
		int y = 70;

		m_142416_(Button.m_253074_(Component.m_237113_("Shader Pack Browser"), b -> this.f_96541_.m_91152_(new ShaderPackScreen(this)))
			.m_252987_(left, y, 150, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Compatibility Doctor"), b -> this.f_96541_.m_91152_(new OcdDiagnosticsScreen(this)))
			.m_252987_(right, y, 150, 20).m_253136_());
		y += 24;
		m_142416_(Button.m_253074_(Component.m_237113_("Performance & Benchmark"), b -> this.f_96541_.m_91152_(new OcdPerformanceScreen(this)))
			.m_252987_(left, y, 150, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Profiles & World Rules"), b -> this.f_96541_.m_91152_(new OcdProfilesScreen(this)))
			.m_252987_(right, y, 150, 20).m_253136_());
		y += 24;
		m_142416_(Button.m_253074_(Component.m_237113_("Distant Horizons Center"), b -> this.f_96541_.m_91152_(new OcdDistantHorizonsScreen(this)))
			.m_252987_(left, y, 150, 20).m_253136_());
		// The label is read back from OcdSettings after the flip and save, so the button text
		// always matches the stored value, even when the flag was changed elsewhere.
		m_142416_(Button.m_253074_(adaptiveLabel(), b -> {
			OcdSettings settings = OcdSettings.get();
			settings.adaptiveFps = !settings.adaptiveFps;
			settings.save();
			b.m_93666_(adaptiveLabel());
		}).m_252987_(right, y, 150, 20).m_253136_());
		y += 24;
		m_142416_(Button.m_253074_(Component.m_237113_("Reload Shader Pipeline"), b -> OcdShaderLoadingScreen.open(this))
			.m_252987_(left, y, 150, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Shader Recovery"), b -> this.f_96541_.m_91152_(new OcdRecoveryScreen(this)))
			.m_252987_(right, y, 150, 20).m_253136_());
		y += 24;
		m_142416_(Button.m_253074_(motionLabel(), b -> {
			OcdSettings settings = OcdSettings.get();
			settings.reducedMotion = !settings.reducedMotion;
			settings.save();
			b.m_93666_(motionLabel());
		}).m_252987_(left, y, 150, 20).m_253136_());
		// Writes the current setup into whichever profile OcdSettings marks active, then reports
		// that profile's name in green.
		m_142416_(Button.m_253074_(Component.m_237113_("Capture Active Profile"), b -> {
			OcdSettings settings = OcdSettings.get();
			settings.captureCurrentIntoProfile(settings.activeProfile);
			status = Component.m_237113_("Updated profile: " + settings.activeProfile).m_130940_(ChatFormatting.GREEN);
		}).m_252987_(right, y, 150, 20).m_253136_());

		// Placed 28 pixels above the bottom edge so it stays clear of the footer line drawn at
		// height minus 42.
		m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
			.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	private Component adaptiveLabel() {
		return Component.m_237113_("Adaptive FPS: " + (OcdSettings.get().adaptiveFps ? "ON" : "OFF"));
	}

	private Component motionLabel() {
		return Component.m_237113_("Reduced Motion: " + (OcdSettings.get().reducedMotion ? "ON" : "OFF"));
	}

	/**
	 * On IOException the failure is passed to the recovery manager under the configured pack name,
	 * or "Unknown" when none is set, and the exception message is shown in red.
	 */
	private void reloadShaders() {
		try {
			Iris.reload();
			this.status = Component.m_237113_("Shader pipeline reloaded.").m_130940_(ChatFormatting.GREEN);
		} catch (IOException exception) {
			OcdRecoveryManager.failShaderLoad(Iris.getIrisConfig().getShaderPackName().orElse("Unknown"), exception);
			this.status = Component.m_237113_("Reload failed: " + exception.getMessage()).m_130940_(ChatFormatting.RED);
		}
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		OcdTheme.renderBackground(this, graphics);
		OcdTheme.renderLogo(graphics, this.f_96543_ / 2, 8, 48);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 57, 0xFFFFFF);
		// Profile, preset and FPS are queried on every frame, so this line follows changes made in
		// child screens or by adaptive FPS.
		graphics.m_280653_(this.f_96547_, Component.m_237113_("Profile: " + OcdSettings.get().activeProfile + "  |  Preset: " + OcdSettings.get().getPreset().getDisplayName() + "  |  FPS: " + OcdPerformanceController.getCurrentFps()), this.f_96543_ / 2, this.f_96544_ - 42, 0xCFCFCF);
		if (!status.getString().isEmpty()) {
			// Fixed y 194 places the message below the last button row, which ends at 162.
			graphics.m_280653_(this.f_96547_, status, this.f_96543_ / 2, 194, 0xFFFFFF);
		}
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(parent);
	}
}
