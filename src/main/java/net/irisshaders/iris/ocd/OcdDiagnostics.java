/*
 * Runs a fixed sequence of compatibility checks and formats them as a plain-text report. run()
 * checks the Java version, mods loaded through the Forge ModList, OpenGL device strings, the Iris
 * shader config and its stored error, and the recovery marker. It adds one Result per check,
 * always in the same order. buildReport() writes a header of versions and the active pack, then
 * prints each Result on one line. No state is kept between calls, so every report reruns every
 * check.
 */
package net.irisshaders.iris.ocd;

import com.mojang.blaze3d.platform.GlUtil;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.Iris;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;

import org.lwjgl.opengl.GL11;

public final class OcdDiagnostics {
	public enum Severity { PASS, WARNING, ERROR }

	/**
	 * One check's outcome; buildReport prints severity, title and detail exactly as stored.
	 */
	public static final class Result {
		public final Severity severity;
		public final String title;
		public final String detail;

		public Result(Severity severity, String title, String detail) {
			this.severity = severity;
			this.title = title;
			this.detail = detail;
		}
	}

	private OcdDiagnostics() {
	}

	public static List<Result> run() {
		List<Result> results = new ArrayList<>();
		// feature() is the major release number, so 17.0.x gives 17; any other value, older or
		// newer, is an ERROR.
		int javaFeature = Runtime.version().feature();
		results.add(new Result(javaFeature == 17 ? Severity.PASS : Severity.ERROR,
			"Java runtime", "Java " + javaFeature + (javaFeature == 17 ? " is correct for Minecraft 1.20.1." : " detected; use Java 17.")));

		boolean embeddium = ModList.get().isLoaded("embeddium");
		results.add(new Result(embeddium ? Severity.PASS : Severity.ERROR, "Embeddium",
			embeddium ? versionOf("embeddium") + " detected." : "Embeddium is missing."));

		// The class lookup also finds an OptiFine install that is not registered as a mod.
		boolean optifine = ModList.get().isLoaded("optifine") || classExists("optifine.OptiFineClassTransformer");
		results.add(new Result(optifine ? Severity.ERROR : Severity.PASS, "OptiFine conflict",
			optifine ? "OptiFine is present and must be removed before using OCD Shaders." : "No OptiFine installation detected."));

		// Each loaded id is recorded as "id version", so the detail reads like "Remove: rubidium
		// <version>, oculus <version>".
		List<String> rendererConflicts = new ArrayList<>();
		addIfLoaded(rendererConflicts, "rubidium");
		addIfLoaded(rendererConflicts, "magnesium");
		addIfLoaded(rendererConflicts, "canvas");
		addIfLoaded(rendererConflicts, "iris");
		addIfLoaded(rendererConflicts, "oculus");
		results.add(new Result(rendererConflicts.isEmpty() ? Severity.PASS : Severity.ERROR, "Duplicate renderer check",
			rendererConflicts.isEmpty() ? "No duplicate shader/rendering loader detected." : "Remove: " + String.join(", ", rendererConflicts)));

		// Distant Horizons alone is only a WARNING, because whether it works depends on the
		// selected pack.
		boolean dh = ModList.get().isLoaded("distanthorizons");
		results.add(new Result(dh ? Severity.WARNING : Severity.PASS, "Distant Horizons",
			dh ? versionOf("distanthorizons") + " detected; verify the selected pack declares DH support." : "Not installed."));

		// Reading GL strings can throw before a context exists; any Throwable turns this one check
		// into a WARNING instead of aborting the report.
		try {
			String renderer = String.valueOf(GlUtil.m_84820_());
			String vendor = String.valueOf(GlUtil.m_84818_());
			String openGl = String.valueOf(GL11.glGetString(GL11.GL_VERSION));
			// A renderer string containing "llvmpipe" or "software", in any case, is reported as
			// an ERROR.
			boolean software = renderer.toLowerCase().contains("llvmpipe") || renderer.toLowerCase().contains("software");
			results.add(new Result(software ? Severity.ERROR : Severity.PASS, "Graphics device", vendor + " / " + renderer + " / OpenGL " + openGl));
		} catch (Throwable throwable) {
			results.add(new Result(Severity.WARNING, "Graphics device", "OpenGL details are not available before the renderer finishes starting."));
		}

		String pack = Iris.getIrisConfig().getShaderPackName().orElse("None selected");
		// When a stored error is present, its toString becomes the detail and the check is an
		// ERROR; otherwise the detail names the selected pack.
		results.add(new Result(Iris.getStoredError().isPresent() ? Severity.ERROR : Severity.PASS,
			"Shader pipeline", Iris.getStoredError().map(Throwable::toString).orElse("Selected pack: " + pack)));

		if (OcdRecoveryManager.shouldShowRecoveryScreen()) {
			results.add(new Result(Severity.WARNING, "Safe recovery", "A previous shader load did not complete; safe mode is active."));
		} else {
			results.add(new Result(Severity.PASS, "Safe recovery", "No unfinished shader load marker exists."));
		}
		return results;
	}

	public static String buildReport() {
		StringBuilder report = new StringBuilder();
		report.append("OCD Shaders Compatibility Doctor\n");
		report.append("Generated: ").append(Instant.now()).append('\n');
		report.append("OCD version: ").append(Iris.getVersion()).append('\n');
		report.append("Minecraft: ").append(FMLLoader.versionInfo().mcVersion()).append('\n');
		report.append("Forge: ").append(FMLLoader.versionInfo().forgeVersion()).append('\n');
		report.append("Active shader: ").append(Iris.getIrisConfig().getShaderPackName().orElse("None")).append("\n\n");
		// run() is called once here, so the header and the result lines come from the same pass.
		for (Result result : run()) {
			report.append('[').append(result.severity).append("] ")
				.append(result.title).append(": ").append(result.detail).append('\n');
		}
		return report.toString();
	}

	/**
	 * Adds "modId version" to the list only when the mod is loaded.
	 */
	private static void addIfLoaded(List<String> list, String modId) {
		if (ModList.get().isLoaded(modId) && !"ocdshaders".equals(modId)) {
			list.add(modId + " " + versionOf(modId));
		}
	}

	/**
	 * Falls back to "unknown version" when no container exists for the id.
	 */
	private static String versionOf(String modId) {
		return ModList.get().getModContainerById(modId)
			.map(container -> container.getModInfo().getVersion().toString()).orElse("unknown version");
	}

	private static boolean classExists(String className) {
		try {
			// Passing false loads the class without running its static initializers; any failure,
			// including linkage errors, counts as absent.
			Class.forName(className, false, OcdDiagnostics.class.getClassLoader());
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}
}
