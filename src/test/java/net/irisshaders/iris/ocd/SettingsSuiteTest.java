/*
 * Plays the settings suite's screens through the scripted client as a player would: pressing keys,
 * clicking buttons by label, and dumping screens, options, the clipboard and saved files. It
 * covers the quick menu on key 96, the control center and its sub-screens, the compatibility
 * doctor report, and the performance lab with adaptive FPS and the benchmark. It also covers
 * per-world profile bindings, recovery after broken and unfinished loads, and the Distant Horizons
 * center. Several tests run the same client twice and write config files between runs, so the
 * second run starts from a chosen state. suite parses the saved suite JSON, so assertions check
 * what was persisted.
 */
package net.irisshaders.iris.ocd;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

/** The settings suite's jobs, played through the game as a player would. */
class SettingsSuiteTest {
	private static JsonObject suite(GameClient client) throws Exception {
		return JsonParser.parseString(client.read("config/ocdshaders-suite.json")).getAsJsonObject();
	}

	@Test
	void quickMenuButtonsDoTheirJobs() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.zipPack("Zipped.zip", "shaders/final.vsh", GameClient.VERTEX, "shaders/final.fsh", GameClient.FRAGMENT);
		client.selectPack("Good", true);
		// The first key 96 comes before joining a world, while the title screen is open. Shaders
		// is clicked twice: first it turns shaders off, then it loads Good again.
		String out = client.run(null, "key 96", "join world Home minecraft:overworld", "key 96", "screen",
			"click Shaders", "screen", "click Shaders", "click Next Favorite", "screen", "click Profile", "options",
			"click Screenshot Mode", "screen", "options", "click Reload Shaders", "screen", "tick 8", "screen",
			"click Shader Browser", "screen", "click Done", "click Full Control Center", "screen");
		assertTrue(after(out, "key 96", 1).contains("a screen is open"), "keys go to the title screen, not the mappings");
		assertTrue(after(out, "screen", 1).contains("OCD Quick Menu"));
		assertTrue(after(out, "screen", 2).contains("[Shaders: OFF]"));
		assertTrue(after(out, "click Shaders", 2).contains("Loaded shader pack Good"));
		// Next Favorite with no favourites only reports that.
		assertTrue(after(out, "screen", 3).contains("No favorites."));
		// Profile steps from Balanced to High, with render distance 16; Screenshot Mode applies
		// the Cinematic screenshot profile, with 32.
		assertTrue(after(out, "options", 1).contains("renderDistance = 16"), "the High profile follows Balanced");
		assertTrue(after(out, "screen", 4).contains("Cinematic screenshot profile applied."));
		assertTrue(after(out, "options", 2).contains("renderDistance = 32"));
		// Reload Shaders shows the compiling screen and, after the ticks, returns to the quick
		// menu.
		assertTrue(after(out, "screen", 5).contains("Compiling shaders"));
		assertTrue(after(out, "screen", 6).contains("OCD Quick Menu"), "the loading screen returns");
		assertTrue(after(out, "screen", 7).contains("Shader Packs"));
		assertTrue(after(out, "screen", 8).contains("OCD Shaders Control Center"));
		// The saved active profile is Screenshots, the one Screenshot Mode applied.
		assertEquals("Screenshots", suite(client).get("activeProfile").getAsString());

		// Writes two favourites for the second run. With Good still selected, Next Favorite loads
		// Zipped.zip and then wraps back to Good, which is also written to the properties file.
		client.file("config/ocdshaders-suite.json", "{\"favorites\": [\"Good\", \"Zipped.zip\"]}");
		out = client.run(null, "join world Home minecraft:overworld", "key 96", "click Next Favorite", "screen", "click Next Favorite", "screen",
			"click Adaptive FPS", "screen");
		assertTrue(after(out, "screen", 1).contains("Loaded favorite: Zipped.zip"));
		assertTrue(after(out, "screen", 2).contains("Loaded favorite: Good"));
		assertTrue(client.read("config/ocdshaders.properties").contains("shaderPack=Good"));
		assertTrue(after(out, "screen", 3).contains("[Adaptive FPS: OFF]"));
		assertFalse(suite(client).get("adaptiveFps").getAsBoolean());
	}

	@Test
	void controlCenterOpensEachScreenAndPersistsToggles() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.selectPack("Good", true);
		// Each sub-screen is opened and left with Back, or Done for the browser, so every screen
		// dump shows the child screen just opened.
		String out = client.run(null, "join world Home minecraft:overworld", "key ocdshaders.key.control_center",
			"click Shader Pack Browser", "screen", "click Done", "click Compatibility Doctor", "screen", "click Back",
			"click Performance & Benchmark", "screen", "click Back", "click Profiles & World Rules", "screen", "click Back",
			"click Distant Horizons Center", "screen", "click Back", "click Shader Recovery", "screen", "click Back",
			"click Reload Shader Pipeline", "screen", "tick 8", "click Adaptive FPS", "click Reduced Motion", "click Capture Active Profile", "screen");
		assertTrue(after(out, "screen", 1).contains("Shader Packs"));
		assertTrue(after(out, "screen", 2).contains("OCD Compatibility Doctor"));
		assertTrue(after(out, "screen", 3).contains("OCD Performance Lab"));
		assertTrue(after(out, "screen", 4).contains("OCD Profiles & World Rules"));
		assertTrue(after(out, "screen", 5).contains("OCD Distant Horizons Center"));
		assertTrue(after(out, "screen", 6).contains("OCD Shader Recovery"));
		assertTrue(after(out, "screen", 7).contains("rebuilding the shader pipeline"));
		String last = after(out, "screen", 8);
		assertTrue(last.contains("[Adaptive FPS: OFF]") && last.contains("[Reduced Motion: ON]"));
		assertTrue(last.contains("Updated profile: Balanced"));
		JsonObject suite = suite(client);
		assertFalse(suite.get("adaptiveFps").getAsBoolean());
		assertTrue(suite.get("reducedMotion").getAsBoolean());
		JsonObject balanced = suite.getAsJsonObject("profiles").getAsJsonObject("Balanced");
		assertEquals("Good", balanced.get("shaderPack").getAsString());
		assertFalse(balanced.get("adaptiveFps").getAsBoolean());
	}

	@Test
	void doctorShowsChecksAndCopiesReport() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.file("shaderpacks/Broken/readme.txt", "no programs here");
		// Broken has no shaders folder, so the doctor reports a pipeline error. With rubidium
		// installed, the duplicate renderer check is an error and the report says to remove it.
		client.selectPack("Broken", true);
		String out = client.run("--mods distanthorizons=2.3.0,rubidium=0.7.1", "join world Home minecraft:overworld",
			"key ocdshaders.key.control_center", "click Compatibility Doctor", "screen", "click Run Again", "screen", "click Copy Report", "clipboard");
		assertTrue(after(out, "screen", 1).contains("[ERROR] Duplicate renderer check"));
		assertTrue(after(out, "screen", 2).contains("Diagnostics refreshed."));
		String report = after(out, "clipboard", 1);
		assertTrue(report.contains("OCD version: 1.0.0"));
		assertTrue(report.contains("Remove: rubidium 0.7.1"));
		assertTrue(report.contains("[WARNING] Distant Horizons: 2.3.0 detected"));
		assertTrue(report.contains("[ERROR] Graphics device: ") && report.contains("llvmpipe"), "the real software renderer");
		assertTrue(report.contains("[ERROR] Shader pipeline: java.io.IOException: Shader pack Broken has no shaders/ folder"));
		assertTrue(report.contains("[WARNING] Safe recovery"));
	}

	@Test
	void performanceLabPresetsBenchmarkAndAdaptiveFps() throws Exception {
		GameClient client = new GameClient();
		// With no pack selected, Preset steps from the default Balanced to High and Target FPS
		// moves to 75.
		String out = client.run(null, "join world Home minecraft:overworld", "key ocdshaders.key.control_center",
			"click Performance & Benchmark", "click Preset", "click Target FPS", "screen", "options",
			"esc", "esc", "frames 120 31", "frames 20 12", "options",
			"key ocdshaders.key.control_center", "click Performance & Benchmark", "click Run 10-second Benchmark", "frames 30 11",
			"screen", "click Apply Recommended Preset", "screen", "options");
		assertTrue(after(out, "screen", 1).contains("[Preset: High]"));
		assertTrue(after(out, "screen", 1).contains("[Target FPS: 75]"));
		assertTrue(after(out, "options", 1).contains("renderDistance = 16"));
		// After the first frames batch, adaptive FPS raises quality to Ultra; after the second it
		// lowers it to High. Both changes are announced on the action bar, and render distance is
		// back at 16 afterwards.
		assertTrue(after(out, "frames 120 31", 1).contains("[action bar] OCD Shaders: Adaptive FPS raised quality to Ultra"));
		assertTrue(after(out, "frames 20 12", 1).contains("[action bar] OCD Shaders: Adaptive FPS lowered quality to High"));
		assertTrue(after(out, "options", 2).contains("renderDistance = 16"));
		String benchmark = after(out, "frames 30 11", 1);
		// An average of 29, 30 or 31 FPS is accepted, and each gives the Potato recommendation.
		assertTrue(benchmark.matches("(?s).*\\[chat] OCD benchmark: (29|30|31) average FPS\\. Recommended: Potato.*"), benchmark);
		assertTrue(after(out, "screen", 2).contains("Recommended: Potato"));
		assertTrue(after(out, "screen", 3).contains("[Preset: Potato]"));
		// Applying Potato sets render distance 6 and fast graphics, and saves a shadow distance of
		// 6 to the shaders properties.
		assertTrue(after(out, "options", 3).contains("renderDistance = 6") && after(out, "options", 3).contains("graphicsMode = FAST"));
		assertTrue(client.read("config/ocdshaders.properties").contains("shadowDistance=6"));
	}

	@Test
	void profilesApplySaveAndFollowTheWorld() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.selectPack("Good", true);
		// The selected profile is bound to the current server before leaving. Joining the unbound
		// world leaves render distance at 12, and rejoining the server applies High.
		String out = client.run(null, "join server mc.example.org minecraft:the_nether", "key ocdshaders.key.control_center",
			"click Profiles & World Rules", "click Selected Profile", "click Bind Current World/Server", "screen", "esc", "esc",
			"join world Home minecraft:overworld", "tick 40", "options",
			"join server mc.example.org minecraft:the_nether", "tick 40", "options",
			"key ocdshaders.key.control_center", "click Profiles & World Rules", "click Selected Profile", "click Apply Selected Profile",
			"click Save Current Settings Into Profile", "options", "click Clear Current World Binding", "click Automatic World Profiles", "screen");
		assertTrue(after(out, "screen", 1).contains("Current binding: High"));
		assertTrue(after(out, "options", 1).contains("renderDistance = 12"), "an unbound world keeps the options");
		assertTrue(after(out, "options", 2).contains("renderDistance = 16"), "the bound server applied High");
		assertTrue(after(out, "options", 3).contains("renderDistance = 24"), "Ultra follows High");
		String last = after(out, "screen", 2);
		assertTrue(last.contains("Current binding: None") && last.contains("[Automatic World Profiles: OFF]"));
		JsonObject suite = suite(client);
		assertEquals("Ultra", suite.get("activeProfile").getAsString());
		assertEquals("Good", suite.getAsJsonObject("profiles").getAsJsonObject("Ultra").get("shaderPack").getAsString());
		assertFalse(suite.get("autoWorldProfiles").getAsBoolean());
		assertEquals(0, suite.getAsJsonObject("worldProfiles").size());
	}

	@Test
	void recoveryAfterBrokenAndUnfinishedLoads() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.file("shaderpacks/Broken/readme.txt", "no programs here");
		client.selectPack("Good", true);
		// The first control center key press comes before joining the world. With no failure
		// recorded yet, Retry Failed Shader only reports that.
		String out = client.run(null, "key ocdshaders.key.control_center", "join world Home minecraft:overworld",
			"key ocdshaders.key.control_center", "click Shader Recovery", "click Retry Failed Shader", "screen");
		assertTrue(after(out, "screen", 1).contains("No failed shader pack is recorded."));

		// Broken is selected before the second run, so the start load fails and recovery opens
		// over the title screen.
		client.selectPack("Broken", true);
		out = client.run(null, "tick", "screen", "click Back", "join world Home minecraft:overworld", "key 96", "click Reload Shaders",
			"tick 3", "screen", "click Open Recovery", "click Retry Failed Shader", "screen", "click Restore Last Working Shader", "screen",
			"click Open Failure Report", "click Continue With Shaders Disabled", "screen");
		assertTrue(after(out, "screen", 1).contains("OCD Shader Recovery"), "a failed start load offers recovery over the title screen");
		String loading = after(out, "screen", 2);
		assertTrue(loading.contains("Shader reload failed; safe recovery is available.") && loading.contains("[Open Recovery]"));
		assertTrue(loading.contains("Shader pack Broken has no shaders/"));
		assertTrue(after(out, "screen", 3).contains("Retry failed: Shader pack Broken"));
		assertTrue(after(out, "screen", 4).contains("Restored Good"));
		assertTrue(after(out, "click Open Failure Report", 1).contains("config/ocdshaders/last-shader-failure.txt"));
		assertTrue(after(out, "screen", 5).contains("Safe mode saved."));
		assertTrue(client.read("config/ocdshaders.properties").contains("enableShaders=false"));

		client.selectPack("Good", true);
		// A lock left behind with pack=Good is read at the next start as an unfinished load:
		// shaders are turned off and Good is shown as the failed pack, even though Good itself is
		// valid.
		client.file("config/ocdshaders/shader-load.lock", "pack=Good\n");
		out = client.run(null, "tick", "screen");
		assertTrue(out.contains("OCD safe mode disabled shaders"));
		assertTrue(after(out, "screen", 1).contains("Failed pack: Good"));
		assertTrue(client.read("config/ocdshaders.properties").contains("enableShaders=false"));
	}

	@Test
	void distantHorizonsCenterShowsStateAndActs() throws Exception {
		GameClient client = new GameClient();
		// The zip's dh_terrain program is what makes the selected pack report DH hooks.
		client.zipPack("DhPack.zip", "shaders/gbuffers_basic.vsh", GameClient.VERTEX, "shaders/gbuffers_basic.fsh", GameClient.FRAGMENT,
			"shaders/dh_terrain.fsh", GameClient.FRAGMENT);
		client.selectPack("DhPack.zip", true);
		// Apply DH Balanced Preset sets render distance 10, and Reload After Entering World
		// reloads the pipeline for the current dimension. Copy DH Status puts the installed state,
		// version and hook recognition on the clipboard.
		String out = client.run("--mods distanthorizons=2.3.0", "join world Home minecraft:overworld", "key ocdshaders.key.control_center",
			"click Distant Horizons Center", "screen", "click Apply DH Balanced Preset", "options", "click Reload After Entering World", "screen",
			"click Copy DH Status", "clipboard");
		String screen = after(out, "screen", 1);
		assertTrue(screen.contains("Distant Horizons: Detected 2.3.0") && screen.contains("Selected pack DH hooks: Detected"));
		assertTrue(screen.contains("The selected pack contains DH shader hooks."));
		assertTrue(after(out, "options", 1).contains("renderDistance = 10"));
		assertTrue(after(out, "screen", 2).contains("Shader pipeline reloaded for current dimension."));
		String status = after(out, "clipboard", 1);
		assertTrue(status.contains("Installed: true") && status.contains("Version: 2.3.0") && status.contains("Recognized DH hooks: true"));
	}
}
