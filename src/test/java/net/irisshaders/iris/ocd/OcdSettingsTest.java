/*
 * Checks that a truncated suite JSON file, which cannot be parsed, makes OcdSettings.get fall back
 * to its defaults: adaptive FPS on, a 60 FPS target, the Balanced preset and profile, and twelve
 * built-in profiles. The defaults are also written back over the broken file.
 */
package net.irisshaders.iris.ocd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraftforge.fml.loading.FMLPaths;

class OcdSettingsTest {
	@Test
	void corruptSettingsFileGivesTheDefaultsAndIsRewritten(@TempDir Path gameDir) throws Exception {
		FMLPaths.setup(gameDir);
		Path file = gameDir.resolve("config/ocdshaders-suite.json");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "{ \"targetFps\": ");

		OcdSettings settings = OcdSettings.get();
		assertTrue(settings.adaptiveFps);
		assertEquals(60, settings.targetFps);
		assertEquals(OcdPreset.BALANCED, settings.getPreset());
		assertEquals("Balanced", settings.getActiveProfile().name);
		assertEquals(12, settings.profiles.size());
		// The Potato profile carries its own 30 FPS target rather than the global 60.
		assertEquals(30, settings.profiles.get("Potato").targetFps);
		assertEquals(60, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("targetFps").getAsInt());
	}
}
