/*
 * Distant Horizons guide that shows whether the mod is installed, whether the selected pack seems
 * to have DH hooks, and the recommendation text, all queried fresh on every frame. Its buttons
 * apply the Balanced preset, reload Iris, or copy a plain-text status summary built by
 * buildStatus. Each handler reports its outcome in the status line.
 */
package net.irisshaders.iris.ocd.gui;

import java.io.IOException;
import java.util.List;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.ocd.OcdDistantHorizons;
import net.irisshaders.iris.ocd.OcdPreset;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Distant Horizons compatibility guide. */
public class OcdDistantHorizonsScreen extends Screen {
	private final Screen parent;
	private Component status = Component.m_237119_();

	public OcdDistantHorizonsScreen(Screen parent) {
		super(Component.m_237113_("OCD Distant Horizons Center"));
		this.parent = parent;
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		int x = this.f_96543_ / 2 - 110, y = 96;
		// The preset is stored in settings before it is applied, so the saved choice and the
		// active one agree. The true argument is passed as given to OcdPreset.apply.
		m_142416_(Button.m_253074_(Component.m_237113_("Apply DH Balanced Preset"), b -> {
			OcdSettings.get().setPreset(OcdPreset.BALANCED);
			OcdPreset.BALANCED.apply(true);
			status = Component.m_237113_("Applied DH-safe Balanced preset.");
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		// A failed reload keeps this screen open and only shows the exception message; the
		// recovery manager is not called here.
		m_142416_(Button.m_253074_(Component.m_237113_("Reload After Entering World"), b -> {
			try {
				Iris.reload();
				status = Component.m_237113_("Shader pipeline reloaded for current dimension.");
			} catch (IOException exception) {
				status = Component.m_237113_("Reload failed: " + exception.getMessage());
			}
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		m_142416_(Button.m_253074_(Component.m_237113_("Copy DH Status"), b -> {
			this.f_96541_.f_91068_.m_90911_(buildStatus());
			status = Component.m_237113_("DH status copied.");
		}).m_252987_(x, y, 220, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
			.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	/**
	 * Builds a newline-separated report in which each check is a labelled line, with the
	 * recommendation as the last line. The pack name falls back to "None" when no pack is
	 * configured.
	 */
	private String buildStatus() {
		return "OCD Shaders Distant Horizons check\n"
			+ "Installed: " + OcdDistantHorizons.isInstalled() + "\n"
			+ "Version: " + OcdDistantHorizons.getVersion() + "\n"
			+ "Shader pack: " + Iris.getIrisConfig().getShaderPackName().orElse("None") + "\n"
			+ "Recognized DH hooks: " + OcdDistantHorizons.selectedPackAppearsCompatible() + "\n"
			+ OcdDistantHorizons.recommendation();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		OcdTheme.renderBackground(this, graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
		graphics.m_280137_(this.f_96547_, "Distant Horizons: " + (OcdDistantHorizons.isInstalled() ? "Detected " + OcdDistantHorizons.getVersion() : "Not installed"), this.f_96543_ / 2, 39, OcdDistantHorizons.isInstalled() ? 0x66FF99 : 0xCFCFCF);
		graphics.m_280137_(this.f_96547_, "Selected pack DH hooks: " + (OcdDistantHorizons.selectedPackAppearsCompatible() ? "Detected" : "Not detected"), this.f_96543_ / 2, 53, OcdDistantHorizons.selectedPackAppearsCompatible() ? 0x66FF99 : 0xFFFFD166);
		// The recommendation is split into lines at a width of 320 and drawn centred from y 69, 10
		// pixels per line. A long text can run into the buttons that start at y 96.
		List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(OcdDistantHorizons.recommendation()), 320);
		int y = 69;
		for (FormattedCharSequence line : lines) {
			graphics.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y, 0xE0E0E0);
			y += 10;
		}
		// Fixed y 190 puts the message below the third button, which spans 150 to 170.
		if (!status.getString().isEmpty()) graphics.m_280653_(this.f_96547_, status, this.f_96543_ / 2, 190, 0xFFFFFF);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
