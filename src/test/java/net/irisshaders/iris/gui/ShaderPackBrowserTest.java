/*
 * Plays the shader pack browser through the scripted client over three packs, a folder with no
 * shaders and a stray text file. It checks the button order, the details pane, favourites and the
 * saved suite file. buttons keeps only the indented bracketed button lines of a screen dump,
 * skipping the thumbnail line, so button order can be compared as a list.
 */
package net.irisshaders.iris.gui;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

class ShaderPackBrowserTest {
	private static List<String> buttons(String screen) {
		return screen.lines().filter(line -> line.startsWith("  [") && !line.startsWith("  [image")).map(String::trim).toList();
	}

	@Test
	void browserListsAppliesAndFavoritesPacks() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Alpha", "pack.mcmeta", "{\"pack\": {\"description\": \"Soft light\"}}",
			"shaders/shaders.properties", "author=Jane\nversion=2.1\n");
		// A 32x16 PNG becomes Alpha's thumbnail, shown as a dynamic texture together with its
		// size.
		Files.write(client.gameDir.resolve("shaderpacks/Alpha/pack.png"), GameClient.png(32, 16));
		client.zipPack("Beta.zip", "shaders/gbuffers_basic.vsh", GameClient.VERTEX, "shaders/gbuffers_basic.fsh", GameClient.FRAGMENT,
			"shaders/dh_terrain.fsh", GameClient.FRAGMENT);
		client.folderPack("Gamma");
		client.file("shaderpacks/Broken/readme.txt", "no programs");
		// notes.txt is a plain file in shaderpacks and never appears as a pack, while the Broken
		// folder does.
		client.file("shaderpacks/notes.txt", "not a pack");
		String out = client.run(null, "join world Home minecraft:overworld", "key 96", "click Shader Browser", "screen",
			"click Alpha", "tick 8", "screen", "rclick Gamma", "rclick Beta.zip", "screen", "click Beta.zip", "tick 8", "screen",
			"rclick Gamma", "screen", "click Done", "click Next Favorite", "screen", "click Shader Browser", "click Broken", "tick 3", "screen");
		assertEquals(List.of("[Alpha]", "[Beta.zip]", "[Broken]", "[Gamma]", "[Done]"), buttons(after(out, "screen", 1)));
		String alpha = after(out, "screen", 2);
		assertTrue(alpha.contains("Soft light") && alpha.contains("Jane") && alpha.contains("2.1"));
		assertTrue(alpha.contains("[image minecraft:dynamic/ocd_shaderpack_") && alpha.contains("32x16]"));
		assertTrue(alpha.contains("Distant Horizons hooks: Not detected"));
		assertEquals(List.of("[Alpha]", "[Beta.zip]", "[Broken]", "[Gamma]", "[Done]"), buttons(alpha), "the recent pack was already first");
		// Right-click stars a pack; starred packs come first, ahead of the recently applied Alpha
		// and then the rest.
		assertEquals(List.of("[Beta.zip \u2605]", "[Gamma \u2605]", "[Alpha]", "[Broken]", "[Done]"), buttons(after(out, "screen", 3)));
		String beta = after(out, "screen", 4);
		// Beta.zip has no properties file, so author and version fall back to the unknown labels,
		// and its dh_terrain program counts as hooks.
		assertTrue(beta.contains("Unknown author") && beta.contains("Unknown version") && beta.contains("Distant Horizons hooks: Detected"));
		// Right-clicking Gamma again unstars it, and it drops back among the unstarred packs.
		assertEquals(List.of("[Beta.zip \u2605]", "[Alpha]", "[Broken]", "[Gamma]", "[Done]"), buttons(after(out, "screen", 5)));
		// Next Favorite with a single favourite loads that one again.
		assertTrue(after(out, "screen", 6).contains("Loaded favorite: Beta.zip"), "the only favorite is loaded again");
		// Applying Broken fails and offers safe recovery.
		assertTrue(after(out, "screen", 7).contains("Shader reload failed; safe recovery is available."));
		String suite = client.read("config/ocdshaders-suite.json");
		// Whitespace is stripped so the arrays match whatever the formatting. The recent list puts
		// the latest applied pack first; Broken, which failed, is kept only as the last failed
		// pack.
		assertTrue(suite.replaceAll("\\s", "").contains("\"favorites\":[\"Beta.zip\"]"));
		assertTrue(suite.replaceAll("\\s", "").contains("\"recentPacks\":[\"Beta.zip\",\"Alpha\"]"));
		assertTrue(suite.contains("\"lastGoodShaderPack\": \"Beta.zip\"") && suite.contains("\"lastFailedShaderPack\": \"Broken\""));
	}
}
