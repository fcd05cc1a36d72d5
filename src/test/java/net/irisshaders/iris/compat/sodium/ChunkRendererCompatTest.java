/*
 * Renders the world through the scripted client and checks the terrain depth prepass: its place
 * before the solid layer, the tuner that may switch it off, the far-band checks and vertex format
 * that follow the pack and start options, and the pass timers. render joins a world, then runs the
 * given commands. prepassFrames cuts a render log into pieces and tells which of them ran the
 * prepass.
 */
package net.irisshaders.iris.compat.sodium;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

class ChunkRendererCompatTest {
	/**
	 * Log line of a solid draw with colour writes off; this is how the prepass shows in the
	 * output.
	 */
	private static final String PREPASS = "drew solid with XHFP (extended terrain, 52 bytes), colour writes off";

	/** One world render with the Good pack loaded (or none), under the start options. */
	private static String render(boolean pack, String options, String... commands) throws Exception {
		GameClient client = new GameClient();
		if (pack) {
			client.folderPack("Good");
			client.selectPack("Good", true);
		}
		// The join command is put first so each call's own commands run in a loaded world.
		String[] all = new String[commands.length + 1];
		all[0] = "join world Home minecraft:overworld";
		System.arraycopy(commands, 0, all, 1, commands.length);
		return client.run(options, all);
	}

	/** Whether each frame of a render ran the prepass; a frame ends with the translucent layer's far bands. */
	private static List<Boolean> prepassFrames(String render) {
		// Splitting on the translucent far-band line and the translucent draw after it leaves one
		// piece per pass. Pieces with no solid draw are dropped, and each remaining piece maps to
		// whether it contains the prepass line.
		return Arrays.stream(render.split("\\[sodium] translucent far bands:\n\\[sodium] drew translucent[^\n]*\n"))
			.filter(frame -> frame.contains("drew solid")).map(frame -> frame.contains(PREPASS)).toList();
	}

	@Test
	void prepassRunsBeforeTheSolidLayerAndTheTunerKeepsItsDecision() throws Exception {
		String out = render(true, null, "render 12", "render 100 quiet", "render 8");
		String first = after(out, "render 12", 1);
		String solid = "[sodium] drew solid with XHFP (extended terrain, 52 bytes)\n";
		// In the first frame the shadow pass draws solid with no prepass; the main pass then draws
		// the prepass before its own solid draw.
		assertTrue(first.substring(first.indexOf("[sodium]")).startsWith(solid + "[sodium] solid far bands:\n" + solid + "[sodium] " + PREPASS + "\n" + solid
			+ "[sodium] solid far bands:\n"), "the shadow pass has no prepass; the main pass has it first");
		assertFalse(first.contains("drew cutout with XHFP (extended terrain, 52 bytes), colour writes off"));
		assertEquals(List.of(true, true, true, true, false, false, false, false, true, true, true, true), prepassFrames(first));

		// The tuner logs its decision with the terrain times with and without the prepass; the
		// quiet run may log nothing.
		Matcher decision = Pattern.compile("Depth prepass (on|off) \\(terrain ([0-9.]+) ms with, ([0-9.]+) ms without\\)")
			.matcher(after(out, "render 100 quiet", 1));
		boolean changed = decision.find();
		if (changed) {
			double on = Double.parseDouble(decision.group(2));
			double off = Double.parseDouble(decision.group(3));
			// A logged decision must say on exactly when the prepass time is over 3% and over 0.05
			// ms below the time without it. For example, 1.00 against 1.10 gives on, while 1.00
			// against 1.04 gives off, since 0.04 is not above 0.05.
			assertEquals(on < off * 0.97 && off - on > 0.05, decision.group(1).equals("on"), decision.group());
		}
		long kept = prepassFrames(after(out, "render 8", 1)).stream().filter(prepass -> prepass).count();
		// All 8 later frames keep the prepass unless the quiet run logged a switch to off; in that
		// case none do.
		assertEquals(changed && decision.group(1).equals("off") ? 0 : 8, kept, "the prepass stays on until a change to off is logged");
	}

	@Test
	void bandsCheckAndVertexTypeFollowThePackAndTheSwitches() throws Exception {
		String noPack = after(render(false, null, "render"), "render", 1);
		// Without a pack, chunks use the 32-byte compact format and there is neither a prepass nor
		// a far-band check.
		assertTrue(noPack.contains("drew solid with COMPACT (32 bytes)\n"));
		assertFalse(noPack.contains("colour writes off") || noPack.contains("far bands"));

		// --prepass-skip-bands drops the solid far bands after the prepass while cutout keeps its
		// bands; the tuner is off so it cannot switch the prepass off during the test.
		String skipBands = after(render(true, "--prepass-skip-bands --no-prepass-tuner", "render"), "render", 1);
		assertTrue(skipBands.contains(PREPASS + "\n[sodium] drew solid with XHFP (extended terrain, 52 bytes)\n[sodium] drew cutout"),
			"no solid bands once the prepass is done");
		assertTrue(skipBands.contains("[sodium] cutout far bands:"));

		// With voxy installed and the prepass off, neither far bands nor the prepass appear.
		String voxy = after(render(true, "--mods voxy=0.2 --no-depth-prepass", "render"), "render", 1);
		assertFalse(voxy.contains("far bands") || voxy.contains("colour writes off"));
	}

	@Test
	void passTimersLogEvery2000Frames() throws Exception {
		// The tuner is off and 2000 frames are run, so one timer line with integer prepass and
		// main terrain values is due.
		String out = render(true, "--pass-timers --no-prepass-tuner", "render 2000 quiet");
		assertTrue(Pattern.compile("\\[passes] prepass=\\d+ terrain_main=\\d+").matcher(after(out, "render 2000 quiet", 1)).find());
	}
}
