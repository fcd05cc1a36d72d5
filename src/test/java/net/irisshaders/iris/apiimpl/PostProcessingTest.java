/*
 * Tests post-processing in two ways. Some tests launch the game through GameClient and read its
 * console output, and others drive PostProcessingCallbacks and VintagePostProcessing in process.
 * The run-based tests cut the output per command with GameClient.after, so each check sees only
 * what was printed between one echoed command and the next.
 */
package net.irisshaders.iris.apiimpl;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingApi;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingContext;

import net.irisshaders.iris.GameClient;
import net.minecraft.client.shader.Framebuffer;

class PostProcessingTest {
	/**
	 * Each call makes a new temporary game folder, so config and packs never carry over between
	 * tests.
	 */
	private static GameClient withPack() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.selectPack("Good", true);
		return client;
	}

	@Test
	void effectsRunAfterTheFinalPassAndLeaveTheGlStateAsItWas() throws Exception {
		// Effects are given in order, broken before invert, and two frames are rendered.
		String out = withPack().run("--post-effect broken --post-effect invert", "join world Home minecraft:overworld", "render", "pixel", "render");
		String frame = after(out, "render", 1);
		// The GL state printed after the level is drawn must reappear word for word at frame end.
		// Any state an effect changes without restoring makes the two strings differ.
		Matcher state = Pattern.compile("level drawn; (GL state: [^\n]*)\n").matcher(frame);
		assertTrue(state.find());
		assertTrue(frame.contains("[game] frame done; " + state.group(1)), "program, framebuffers, blend, depth test and unit 0 restored");
		// The backreference \1 requires the depth and no-hand depth numbers to match: 5 and 5
		// pass, 5 and 6 fail.
		assertTrue(frame.matches("(?s).*\\[effect] invert: 854x480, depth (\\d+), no-hand depth \\1, projection m00 0\\.80\\d*, model-view m00 -1\\.0.*"));
		assertTrue(after(out, "pixel", 1).contains("centre 00000000"), "the copy drawn inverted over the white level");
		// Splitting on the message yields one piece more than it has occurrences. Two frames ran,
		// yet the failure is printed exactly once.
		assertEquals(1, out.split("Post-processing effect 'example:broken' failed").length - 1, "reported once");
		// The failed effect does not keep invert from running in the second frame.
		assertTrue(after(out, "render", 2).contains("[effect] invert"));
	}

	@Test
	void oreScannerDrawsAfterThePackOrAtOnceAndReleasesItsDepth() throws Exception {
		String out = withPack().run("--post-effect invert --mods moremekasuitmodules=1.0", "join world Home minecraft:overworld",
			"ore state", "ore scan", "ore wave", "render", "ore state", "frames 10 2.2", "render", "ore state", "frames 10 1", "render 2", "ore state");
		// Captures the scanner's own depth texture and the main one from the first state report.
		Matcher own = Pattern.compile("own depth texture (\\d+); main depth texture (\\d+)").matcher(after(out, "ore state", 1));
		assertTrue(own.find() && own.group(1).equals(own.group(2)) && !own.group(1).equals("0"), "its own depth replaces the main one");
		String drawn = after(out, "render", 1);
		// Both lines must be present in the first frame, with the scanner's outline printed after
		// the invert effect.
		assertTrue(drawn.indexOf("[effect] invert") < drawn.indexOf("[ore scanner] outlined 1 ore clusters"), "after the pack's output");
		assertTrue(drawn.contains("[ore scanner] scanner pass into framebuffer 2"));
		// The negative lookahead rejects the old texture number as the main depth, and \b keeps an
		// id of 3 from blocking 35. The scanner's own texture must also read 0.
		assertTrue(after(out, "ore state", 2).matches("(?s).*own depth texture 0; main depth texture (?!" + own.group(1) + "\\b)\\d+.*"));
		// After the first frames command the mining wave is still active. After the second and two
		// more renders it is gone.
		assertTrue(after(out, "ore state", 3).contains("scan none, mining wave active"));
		assertTrue(after(out, "ore state", 4).contains("scan none, mining wave none"));
		assertEquals(1, after(out, "render 2", 1).split("outlined").length - 1, "the frame that expires the wave is the last one drawn");

		// A second run without a pack or post effect: the scanner pass must print before "level
		// drawn".
		out = new GameClient().run("--mods moremekasuitmodules=1.0", "join world Home minecraft:overworld", "ore scan", "render");
		String overlay = after(out, "render", 1);
		assertTrue(overlay.indexOf("[ore scanner] scanner pass into framebuffer 2") < overlay.indexOf("level drawn"), "drawn at once without a pack");

		// With Nothirium and Distant Horizons loaded, the scanner draws into framebuffer 1 and the
		// shader accessor is null.
		out = new GameClient().run("--mods nothirium=1.0,moremekasuitmodules=1.0,distanthorizons=2.3.0", "join world Home minecraft:overworld",
			"ore scan", "render", "dh init", "ore state");
		assertTrue(after(out, "render", 1).contains("[ore scanner] scanner pass into framebuffer 1"), "the scanner's own path");
		assertTrue(after(out, "dh init", 1).contains("shader accessor: null"));
		// The backreference with \b requires both ids to be the same whole number.
		assertTrue(after(out, "ore state", 1).matches("(?s).*own depth texture (\\d+); main depth texture \\1\\b.*"));
	}

	@Test
	void callbacksKeepOrderReportOnceAndRemoveOnlyTheirOwnEntry() {
		List<String> reports = new ArrayList<>();
		List<String> ran = new ArrayList<>();
		PostProcessingCallbacks callbacks = new PostProcessingCallbacks((id, error) -> reports.add(id + ": " + error.getMessage()));
		// A blank id is rejected and leaves nothing registered.
		assertThrows(IllegalArgumentException.class, () -> callbacks.onFinalPassComplete(" ", frame -> { }));
		assertTrue(callbacks.isEmpty());
		// Two entries may share the id "same"; they run in registration order around the failing
		// one.
		PostProcessingApi.Registration first = callbacks.onFinalPassComplete("same", frame -> ran.add("first"));
		callbacks.onFinalPassComplete("failing", frame -> {
			throw new IllegalStateException("boom");
		});
		callbacks.onFinalPassComplete("same", frame -> ran.add("second"));
		// Each dispatch calls every registered effect with a null frame.
		callbacks.dispatch(effect -> effect.accept(null));
		callbacks.dispatch(effect -> effect.accept(null));
		assertEquals(List.of("first", "second", "first", "second"), ran);
		// The failing effect throws on both dispatches but is reported once, and its failure does
		// not stop "second" from running.
		assertEquals(List.of("failing: boom"), reports);
		first.close();
		ran.clear();
		callbacks.dispatch(effect -> effect.accept(null));
		assertEquals(List.of("second"), ran, "closing one handle keeps the other entry with the same id");
	}

	@Test
	void aContextKeptAfterItsEffectReturnedRefusesUse() {
		// A hidden 64 by 64 GLFW window supplies the current GL context that the render call
		// needs.
		GLFW.glfwInit();
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
		long window = GLFW.glfwCreateWindow(64, 64, "test", 0, 0);
		GLFW.glfwMakeContextCurrent(window);
		GL.createCapabilities();
		try {
			List<PostProcessingContext> kept = new ArrayList<>();
			PostProcessingApi.Registration registration = VintagePostProcessing.INSTANCE.getApi().onFinalPassComplete("keeper", frame -> {
				assertEquals(64, frame.getWidth());
				kept.add(frame);
			});
			// The effect checks inside its callback that the frame is 64 wide, matching the
			// framebuffer's width argument.
			VintagePostProcessing.INSTANCE.render(new Framebuffer(64, 32, true), 7, 8);
			registration.close();
			assertEquals(1, kept.size());
			// A context kept after render returns throws IllegalStateException on use.
			assertThrows(IllegalStateException.class, () -> kept.get(0).getWidth());
		} finally {
			// Resources and the window are released even when an assertion fails.
			VintagePostProcessing.INSTANCE.destroyResources();
			GLFW.glfwDestroyWindow(window);
		}
	}
}
