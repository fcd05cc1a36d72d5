/*
 * Applies named profiles from OcdSettings and binds them to the current world or server so they
 * switch automatically. applyProfile copies a profile into OcdSettings and the Iris config, saves
 * both and applies its preset. tickWorldProfile is meant to be called repeatedly and acts only
 * when currentWorldKey changes, applying the profile bound to that key. Keys combine the server or
 * save with the dimension.
 */
package net.irisshaders.iris.ocd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public final class OcdProfileManager {
	/**
	 * The key tickWorldProfile last acted on; an unchanged key means there is nothing to do.
	 */
	private static String lastWorldKey = "";
	/**
	 * Reentrancy guard: any applyProfile call made while one is already running is ignored.
	 */
	private static boolean applying;

	private OcdProfileManager() {
	}

	public static List<String> profileNames() {
		return new ArrayList<>(OcdSettings.get().profiles.keySet());
	}

	public static void applyProfile(String name, boolean reload) {
		if (applying) return;
		OcdProfile profile = OcdSettings.get().profiles.get(name);
		if (profile == null) return;
		applying = true;
		try {
			OcdSettings settings = OcdSettings.get();
			settings.activeProfile = name;
			settings.selectedPreset = profile.getPreset().name();
			settings.adaptiveFps = profile.adaptiveFps;
			// The target is clamped to 20–240, so 300 becomes 240 and 0 becomes 20.
			settings.targetFps = Math.max(20, Math.min(240, profile.targetFps));
			Iris.getIrisConfig().setShadersEnabled(profile.shadersEnabled);
			// A null or blank pack name leaves the current Iris selection unchanged.
			if (profile.shaderPack != null && !profile.shaderPack.isBlank()) {
				Iris.getIrisConfig().setShaderPackName(profile.shaderPack);
			}
			Iris.getIrisConfig().save();
			// apply(false) skips its own reload; the single reload, if requested, happens after
			// OcdSettings is saved.
			profile.getPreset().apply(false);
			settings.save();
			if (reload) Iris.reload();
		} catch (IOException exception) {
			Iris.logger.error("Failed to apply OCD profile " + name, exception);
		} finally {
			// Cleared in finally so that any exception, checked or not, does not block every later
			// apply.
			applying = false;
		}
	}

	public static void bindCurrentWorld(String profileName) {
		String key = currentWorldKey();
		// With no loaded level there is no key, so nothing is stored.
		if (key.isEmpty()) return;
		OcdSettings settings = OcdSettings.get();
		settings.worldProfiles.put(key, profileName);
		settings.save();
	}

	public static void clearCurrentWorldBinding() {
		String key = currentWorldKey();
		if (key.isEmpty()) return;
		OcdSettings settings = OcdSettings.get();
		settings.worldProfiles.remove(key);
		settings.save();
	}

	public static String getCurrentWorldBinding() {
		return OcdSettings.get().worldProfiles.getOrDefault(currentWorldKey(), "None");
	}

	public static void tickWorldProfile() {
		OcdSettings settings = OcdSettings.get();
		if (!settings.autoWorldProfiles) return;
		String key = currentWorldKey();
		// lastWorldKey is not cleared when no level is loaded, so leaving and re-entering the same
		// world and dimension does not reapply.
		if (key.isEmpty() || key.equals(lastWorldKey)) return;
		lastWorldKey = key;
		String profile = settings.worldProfiles.get(key);
		// The apply is skipped when the bound profile is already active.
		if (profile != null && !profile.equals(settings.activeProfile)) {
			applyProfile(profile, true);
		}
	}

	public static String currentWorldKey() {
		Minecraft minecraft = Minecraft.m_91087_();
		// With no level loaded the key is empty, and every caller treats an empty key as unbound.
		if (minecraft.f_91073_ == null) return "";
		String dimension = minecraft.f_91073_.m_46472_().m_135782_().toString();
		try {
			ServerData server = minecraft.m_91089_();
			// Keys take the form "server:…|dimension:…", "world:…|dimension:…" or "dimension:…"
			// alone, so each dimension of a world binds separately.
			if (server != null) return "server:" + server.f_105363_ + "|dimension:" + dimension;
			if (minecraft.m_91092_() != null) {
				String world = minecraft.m_91092_().m_129910_().m_5462_();
				return "world:" + world + "|dimension:" + dimension;
			}
		} catch (Throwable ignored) {
		}
		return "dimension:" + dimension;
	}
}
