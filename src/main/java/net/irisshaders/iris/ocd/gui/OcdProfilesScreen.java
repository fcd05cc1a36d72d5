/*
 * Profiles screen for choosing a named profile, applying it, saving the current setup into it, and
 * binding the current world or server to it. The selection is an index into
 * OcdProfileManager.profileNames, which is fetched again on every use because the list can change.
 * selectedProfile clamps that index before each lookup and falls back to "Balanced" when the list
 * is empty. The render method shows the current binding and the last status message.
 */
package net.irisshaders.iris.ocd.gui;

import java.util.List;

import net.irisshaders.iris.ocd.OcdProfileManager;
import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Profile manager and automatic world binding controls. */
public class OcdProfilesScreen extends Screen {
	private final Screen parent;
	private Button profileButton;
	/**
	 * Index into the profile name list; it is only valid once selectedProfile clamps it.
	 */
	private int selectedIndex;
	private Component status = Component.m_237119_();

	public OcdProfilesScreen(Screen parent) {
		super(Component.m_237113_("OCD Profiles & World Rules"));
		this.parent = parent;
		List<String> names = OcdProfileManager.profileNames();
		// indexOf gives -1 when the active profile is not in the list, and Math.max turns that
		// into 0, so the first profile is selected.
		selectedIndex = Math.max(0, names.indexOf(OcdSettings.get().activeProfile));
	}

	@Override
	protected void m_7856_() {
		this.m_169413_();
		int x = this.f_96543_ / 2 - 110;
		int y = 58;
		profileButton = m_142416_(Button.m_253074_(profileLabel(), b -> {
			List<String> names = OcdProfileManager.profileNames();
			if (!names.isEmpty()) {
				// Advances with wrap-around; with three names the index moves 0, 1, 2, 0. An empty
				// list leaves it unchanged.
				selectedIndex = (selectedIndex + 1) % names.size();
			}
			b.m_93666_(profileLabel());
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		m_142416_(Button.m_253074_(Component.m_237113_("Apply Selected Profile"), b -> {
			String name = selectedProfile();
			OcdProfileManager.applyProfile(name, true);
			status = Component.m_237113_("Applied: " + name);
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		m_142416_(Button.m_253074_(Component.m_237113_("Save Current Settings Into Profile"), b -> {
			String name = selectedProfile();
			OcdSettings.get().captureCurrentIntoProfile(name);
			status = Component.m_237113_("Saved current setup into: " + name);
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		m_142416_(Button.m_253074_(Component.m_237113_("Bind Current World/Server"), b -> {
			OcdProfileManager.bindCurrentWorld(selectedProfile());
			// selectedProfile is called again here, which gives the same name because nothing
			// changes the index in between.
			status = Component.m_237113_("Bound current location to: " + selectedProfile());
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		m_142416_(Button.m_253074_(Component.m_237113_("Clear Current World Binding"), b -> {
			OcdProfileManager.clearCurrentWorldBinding();
			status = Component.m_237113_("Current world/server binding cleared.");
		}).m_252987_(x, y, 220, 20).m_253136_());
		y += 27;
		m_142416_(Button.m_253074_(autoLabel(), b -> {
			OcdSettings settings = OcdSettings.get();
			settings.autoWorldProfiles = !settings.autoWorldProfiles;
			settings.save();
			b.m_93666_(autoLabel());
		}).m_252987_(x, y, 220, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
			.m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 28, 150, 20).m_253136_());
	}

	/**
	 * Clamps the stored index to the current list size, so a shorter list still yields a valid
	 * name. For example, index 4 with three names becomes 2 and is saved back.
	 */
	private String selectedProfile() {
		List<String> names = OcdProfileManager.profileNames();
		if (names.isEmpty()) return "Balanced";
		selectedIndex = Math.max(0, Math.min(selectedIndex, names.size() - 1));
		return names.get(selectedIndex);
	}

	private Component profileLabel() {
		return Component.m_237113_("Selected Profile: " + selectedProfile());
	}

	private Component autoLabel() {
		return Component.m_237113_("Automatic World Profiles: " + (OcdSettings.get().autoWorldProfiles ? "ON" : "OFF"));
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		OcdTheme.renderBackground(this, graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
		graphics.m_280137_(this.f_96547_, "Current binding: " + OcdProfileManager.getCurrentWorldBinding(), this.f_96543_ / 2, 35, 0xCFCFCF);
		// The message is always drawn in green, including for the binding-cleared message, at
		// fixed y 228 below the last toggle button.
		if (!status.getString().isEmpty()) graphics.m_280653_(this.f_96547_, status, this.f_96543_ / 2, 228, 0x66FF99);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }
}
