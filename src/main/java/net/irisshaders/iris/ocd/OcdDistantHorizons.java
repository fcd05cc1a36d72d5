/*
 * Detects Distant Horizons and judges whether the selected shader pack supports it by matching
 * file names. selectedPackAppearsCompatible resolves the configured pack under the shaderpacks
 * directory. It then scans either an unpacked folder or the entries of a .zip with
 * looksLikeDhSupport. recommendation() combines whether the mod is installed, whether a pack is
 * selected and that scan into one sentence for the user. Only names are examined, never file
 * contents.
 */
package net.irisshaders.iris.ocd;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.irisshaders.iris.Iris;
import net.minecraftforge.fml.ModList;

public final class OcdDistantHorizons {
	private OcdDistantHorizons() {
	}

	public static boolean isInstalled() {
		return ModList.get().isLoaded("distanthorizons");
	}

	public static String getVersion() {
		return ModList.get().getModContainerById("distanthorizons")
			.map(container -> container.getModInfo().getVersion().toString())
			.orElse("Not installed");
	}

	public static boolean selectedPackAppearsCompatible() {
		String packName = Iris.getIrisConfig().getShaderPackName().orElse("");
		// With no pack selected there is nothing to scan, so the answer is false.
		if (packName.isEmpty()) return false;
		Path pack = Iris.getShaderpacksDirectory().resolve(packName);
		try {
			if (Files.isDirectory(pack)) {
				// Folders are walked recursively and one matching path is enough;
				// try-with-resources closes the walk stream.
				try (Stream<Path> paths = Files.walk(pack)) {
					return paths.anyMatch(path -> looksLikeDhSupport(path.toString()));
				}
			}
			// Anything that is neither a folder nor a regular file whose name ends in ".zip" (any
			// case) counts as unsupported.
			if (!Files.isRegularFile(pack) || !packName.toLowerCase(Locale.ROOT).endsWith(".zip")) return false;
			try (ZipFile zipFile = new ZipFile(pack.toFile())) {
				return zipFile.stream().map(ZipEntry::getName).anyMatch(OcdDistantHorizons::looksLikeDhSupport);
			}
		} catch (IOException exception) {
			Iris.logger.warn("Could not inspect shader pack for Distant Horizons support.", exception);
			return false;
		}
	}

	public static String recommendation() {
		if (!isInstalled()) {
			return "Distant Horizons is not installed. No DH-specific changes are needed.";
		}
		// This check runs only after isInstalled, so without the mod the user is never asked to
		// pick a pack.
		if (Iris.getIrisConfig().getShaderPackName().isEmpty()) {
			return "Select a shader pack before running the DH compatibility check.";
		}
		if (selectedPackAppearsCompatible()) {
			return "The selected pack contains DH shader hooks. Use Balanced or High and reload after entering a world.";
		}
		return "The selected pack does not expose recognizable DH hooks. LOD terrain may be unshaded or too bright.";
	}

	private static boolean looksLikeDhSupport(String name) {
		// For example, "shaders/DHTerrain.fsh" lowercases to "shaders/dhterrain.fsh" and matches
		// "dhterrain".
		String lower = name.toLowerCase(Locale.ROOT).replace('\\', '/');
		return lower.contains("dhterrain") || lower.contains("distant_horizons") || lower.contains("distanthorizons")
			|| lower.contains("dhprojection") || lower.contains("dh_terrain");
	}
}
