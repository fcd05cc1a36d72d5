/*
 * Performance screen that cycles the preset, toggles adaptive FPS, steps the target FPS, starts a
 * benchmark and applies the preset the benchmark recommends. Settings handlers change OcdSettings,
 * save or apply, and then relabel their own button from the stored value. The render method polls
 * OcdPerformanceController each frame, so benchmark progress and results show up without callbacks
 * from the controller.
 */
package net.irisshaders.iris.ocd.gui;

import net.irisshaders.iris.ocd.OcdPerformanceController;
import net.irisshaders.iris.ocd.OcdPreset;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Performance, preset, and benchmark settings screen. */
public class OcdPerformanceScreen extends Screen {
	private final Screen parent;
	/**
	 * Kept so the recommendation handler can relabel the preset button after changing the preset.
	 */
	private Button presetButton;
	private Button adaptiveButton;
	private Button targetButton;

	public OcdPerformanceScreen(Screen parent) {
		super(Component.m_237113_("OCD Performance Lab"));
		this.parent = parent;
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		int x = this.f_96543_ / 2 - 100;
		int y = 56;
		presetButton = m_142416_(Button.m_253074_(presetLabel(), b -> {
			OcdSettings settings = OcdSettings.get();
			// When higher() returns the same preset, the current one is the highest, so the cycle
			// wraps to POTATO; pressing it repeatedly walks every preset and starts again.
			OcdPreset next = settings.getPreset().higher();
			if (next == settings.getPreset()) {
				next = OcdPreset.POTATO;
			}
			settings.setPreset(next);
			next.apply(true);
			b.m_93666_(presetLabel());
		}).m_252987_(x, y, 200, 20).m_253136_());
		y += 26;
		adaptiveButton = m_142416_(Button.m_253074_(adaptiveLabel(), b -> {
			OcdSettings settings = OcdSettings.get();
			settings.adaptiveFps = !settings.adaptiveFps;
			settings.save();
			b.m_93666_(adaptiveLabel());
		}).m_252987_(x, y, 200, 20).m_253136_());
		y += 26;
		// Each press adds 15 and wraps past 120 to 30; from 60 the values go 75, 90, 105, 120,
		// then 30. A stored value outside this series, such as 50, steps 65, 80, 95, 110, then 125
		// wraps to 30.
		targetButton = m_142416_(Button.m_253074_(targetLabel(), b -> {
			OcdSettings settings = OcdSettings.get();
			settings.targetFps += 15;
			if (settings.targetFps > 120) settings.targetFps = 30;
			settings.save();
			b.m_93666_(targetLabel());
		}).m_252987_(x, y, 200, 20).m_253136_());
		y += 26;
		// Only starts the run; its progress is picked up by the render method while
		// isBenchmarkRunning is true.
		m_142416_(Button.m_253074_(Component.m_237113_("Run 10-second Benchmark"), b -> OcdPerformanceController.startBenchmark())
			.m_252987_(x, y, 200, 20).m_253136_());
		y += 26;
		m_142416_(Button.m_253074_(Component.m_237113_("Apply Recommended Preset"), b -> {
			// Uses whatever the controller recommends at the time of the press, whether or not a
			// benchmark has finished.
			OcdPreset recommended = OcdPerformanceController.getBenchmarkRecommendation();
			OcdSettings.get().setPreset(recommended);
			recommended.apply(true);
			presetButton.m_93666_(presetLabel());
		}).m_252987_(x, y, 200, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
			.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	private Component presetLabel() { return Component.m_237113_("Preset: " + OcdSettings.get().getPreset().getDisplayName()); }
	private Component adaptiveLabel() { return Component.m_237113_("Adaptive FPS: " + (OcdSettings.get().adaptiveFps ? "ON" : "OFF")); }
	private Component targetLabel() { return Component.m_237113_("Target FPS: " + OcdSettings.get().targetFps); }

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		OcdTheme.renderBackground(this, graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
		graphics.m_280137_(this.f_96547_, "Current measured FPS: " + OcdPerformanceController.getCurrentFps(), this.f_96543_ / 2, 34, 0xCFCFCF);
		// The three branches are exclusive: a running benchmark wins, then a positive average
		// counts as a finished result, and otherwise a hint is shown.
		int y = 206;
		if (OcdPerformanceController.isBenchmarkRunning()) {
			graphics.m_280137_(this.f_96547_, "Benchmarking... " + OcdPerformanceController.getBenchmarkSecondsRemaining() + " seconds remaining", this.f_96543_ / 2, y, 0xFFFFD166);
		} else if (OcdPerformanceController.getBenchmarkAverage() > 0) {
			graphics.m_280137_(this.f_96547_, "Average " + OcdPerformanceController.getBenchmarkAverage() + " FPS | Low " + OcdPerformanceController.getBenchmarkLowFps() + " | High " + OcdPerformanceController.getBenchmarkHighFps(), this.f_96543_ / 2, y, 0xFFFFFF);
			graphics.m_280137_(this.f_96547_, "Recommended: " + OcdPerformanceController.getBenchmarkRecommendation().getDisplayName(), this.f_96543_ / 2, y + 12, 0x66FF99);
		} else {
			graphics.m_280137_(this.f_96547_, "Run the benchmark while standing in a representative area of your world.", this.f_96543_ / 2, y, 0xBFBFBF);
		}
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
