/*
 * Compatibility Doctor screen that lists the results of OcdDiagnostics.run. The list is built once
 * in the constructor and replaced only by Run Again. Copy Report puts OcdDiagnostics.buildReport
 * on the clipboard, and Back returns to the parent screen.
 */
package net.irisshaders.iris.ocd.gui;

import java.util.List;

import net.irisshaders.iris.ocd.OcdDiagnostics;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Compatibility Doctor screen. */
public class OcdDiagnosticsScreen extends Screen {
	private final Screen parent;
	private List<OcdDiagnostics.Result> results;
	private Component status = Component.m_237119_();

	public OcdDiagnosticsScreen(Screen parent) {
		super(Component.m_237113_("OCD Compatibility Doctor"));
		this.parent = parent;
		// Diagnostics run on construction, so the list is already filled before the first frame.
		this.results = OcdDiagnostics.run();
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		int y = this.f_96544_ - 28;
		m_142416_(Button.m_253074_(Component.m_237113_("Run Again"), b -> {
			results = OcdDiagnostics.run();
			status = Component.m_237113_("Diagnostics refreshed.");
		}).m_252987_(this.f_96543_ / 2 - 154, y, 100, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Copy Report"), b -> {
			this.f_96541_.f_91068_.m_90911_(OcdDiagnostics.buildReport());
			status = Component.m_237113_("Report copied to clipboard.");
		}).m_252987_(this.f_96543_ / 2 - 50, y, 100, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
			.m_252987_(this.f_96543_ / 2 + 54, y, 100, 20).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		OcdTheme.renderBackground(this, graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
		int y = 34;
		// Each result takes 25 pixels: a coloured title row and a detail row 10 pixels lower,
		// indented by 10.
		for (OcdDiagnostics.Result result : results) {
			int color = OcdTheme.severityColor(result.severity.name());
			graphics.m_280488_(this.f_96547_, "[" + result.severity + "] " + result.title, this.f_96543_ / 2 - 154, y, color);
			graphics.m_280488_(this.f_96547_, this.f_96547_.m_92834_(result.detail, 304), this.f_96543_ / 2 - 144, y + 10, 0xD0D0D0);
			y += 25;
			// Results that do not fit are skipped. With a height of 240 the limit is 182, so rows
			// drawn at 34, 59, 84, 109, 134 and 159 appear and the loop stops once y reaches 184.
			if (y > this.f_96544_ - 58) break;
		}
		if (!status.getString().isEmpty()) {
			// Drawn at height minus 42, between the last result row and the button row at height
			// minus 28.
			graphics.m_280653_(this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 42, 0xFFFFFF);
		}
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(parent);
	}
}
