/*
 * Unit tests of the settings suite's rules against one temporary game directory. Preset steps stop
 * at both ends, and unknown or null names fall back to Balanced. Profile target FPS is clamped.
 * The shader-load lock file marks a load from its begin until completion or failure, and drives
 * startup recovery. Distant Horizons hooks are detected in folder and zip packs.
 */
package net.irisshaders.iris.ocd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/** The rules the settings suite's jobs rest on. */
class OcdRulesTest {
	@TempDir
	static Path gameDir;

	/**
	 * Runs once for the class, so files written by one test, such as packs or the lock, stay in
	 * the directory the others use.
	 */
	@BeforeAll
	static void start() {
		FMLPaths.setup(gameDir);
		new Minecraft(gameDir);
		Iris.loadConfig();
	}

	@Test
	void presetsStepWithinTheirBounds() {
		assertEquals(OcdPreset.POTATO, OcdPreset.POTATO.lower());
		assertEquals(OcdPreset.CINEMATIC, OcdPreset.CINEMATIC.higher());
		assertEquals(OcdPreset.HIGH, OcdPreset.BALANCED.higher());
		assertEquals(OcdPreset.BALANCED, OcdPreset.HIGH.lower());
		assertEquals(OcdPreset.BALANCED, OcdPreset.safeValueOf("NOT_A_PRESET"));
		assertEquals(OcdPreset.BALANCED, OcdPreset.safeValueOf(null));
	}

	@Test
	void profileTargetFpsIsClamped() {
		OcdSettings settings = OcdSettings.get();
		// 500 and 5 lie outside the allowed range; applying them gives 240 and 20.
		settings.profiles.put("Too fast", new OcdProfile("Too fast", OcdPreset.HIGH, "", true, true, 500));
		settings.profiles.put("Too slow", new OcdProfile("Too slow", OcdPreset.POTATO, "", true, true, 5));
		OcdProfileManager.applyProfile("Too fast", false);
		assertEquals(240, settings.targetFps);
		// Applying the High profile also writes 16 into a game option.
		assertEquals(16, Minecraft.m_91087_().f_91066_.m_231984_().m_231551_());
		OcdProfileManager.applyProfile("Too slow", false);
		assertEquals(20, settings.targetFps);
		assertEquals("Too slow", settings.activeProfile);
	}

	@Test
	void recoveryMarkerLivesFromBeginToCompleteOrFailure() throws IOException {
		// The lock file exists only while a load is in progress or after one failed.
		Path lock = gameDir.resolve("config/ocdshaders/shader-load.lock");
		OcdSettings settings = OcdSettings.get();
		OcdRecoveryManager.beginShaderLoad("PackA");
		assertTrue(Files.exists(lock));
		OcdRecoveryManager.completeShaderLoad("PackA");
		assertFalse(Files.exists(lock));
		assertEquals("PackA", settings.lastGoodShaderPack);
		// A completed load also puts the pack at the head of the recent list.
		assertEquals("PackA", settings.recentPacks.get(0));

		OcdRecoveryManager.beginShaderLoad("PackB");
		// A failure leaves the lock in place and writes the pack and the exception's toString into
		// it as properties; it also writes a readable failure report.
		OcdRecoveryManager.failShaderLoad("PackB", new IOException("bad program"));
		Properties marker = new Properties();
		try (InputStream input = Files.newInputStream(lock)) {
			marker.load(input);
		}
		assertEquals("PackB", marker.getProperty("pack"));
		assertEquals("java.io.IOException: bad program", marker.getProperty("failure"));
		assertTrue(Files.readString(OcdRecoveryManager.getFailureReport()).contains("Reason: java.io.IOException: bad program"));
		assertTrue(OcdRecoveryManager.shouldShowRecoveryScreen());

		Iris.getIrisConfig().setShadersEnabled(true);
		// Startup recovery reads the leftover lock, turns shaders off and records its pack as last
		// failed.
		OcdRecoveryManager.applyStartupRecovery(Iris.getIrisConfig());
		assertFalse(Iris.getIrisConfig().areShadersEnabled());
		assertEquals("PackB", settings.lastFailedShaderPack);

		// Clearing the notice deletes the lock, so the recovery screen is no longer due.
		OcdRecoveryManager.clearRecoveryNotice();
		assertFalse(Files.exists(lock));
		assertFalse(OcdRecoveryManager.shouldShowRecoveryScreen());
	}

	@Test
	void distantHorizonsHooksAreFoundInFoldersAndZips() throws IOException {
		Path packs = Iris.getShaderpacksDirectory();
		Files.createDirectories(packs.resolve("Plain/shaders"));
		Files.writeString(packs.resolve("Plain/shaders/final.fsh"), "void main() {}");
		Files.createDirectories(packs.resolve("Dh/shaders/world0"));
		Files.writeString(packs.resolve("Dh/shaders/world0/DhTerrain.fsh"), "void main() {}");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(packs.resolve("Dh.zip")))) {
			zip.putNextEntry(new ZipEntry("shaders/dh_terrain.vsh"));
			zip.closeEntry();
		}
		Files.createDirectories(packs.resolve("NotAZip.txt"));

		// Plain has no hook program. Dh counts through DhTerrain under world0, and Dh.zip through
		// an empty dh_terrain entry, so both spellings and the nested folder are found. A missing
		// pack gives false.
		assertFalse(selected("Plain"));
		assertTrue(selected("Dh"));
		assertTrue(selected("Dh.zip"));
		assertFalse(selected("Missing.zip"));
		assertFalse(selected(""));
	}

	/**
	 * Sets the selected pack name in the Iris config before checking, so each check sees only that
	 * pack.
	 */
	private static boolean selected(String pack) {
		Iris.getIrisConfig().setShaderPackName(pack);
		return OcdDistantHorizons.selectedPackAppearsCompatible();
	}
}
