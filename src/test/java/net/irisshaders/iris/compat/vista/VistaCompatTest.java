/*
 * Checks portal views rendered by the vista mod. A portal render goes through the full level
 * render into its own 64x64 framebuffer at the given partial tick, then restores the main target,
 * hit result and picked entity, and leaves the player camera alone. A buffer swap keeps the read
 * and draw bindings, and shader replacement leaves out the vista namespace and any namespace
 * passed to exempt.
 */
package net.irisshaders.iris.compat.vista;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

class VistaCompatTest {
	@Test
	void portalViewsRenderThroughTheFullLevelRenderAndShadersStayExempt() throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Good");
		client.selectPack("Good", true);
		String out = client.run(null, "join world Home minecraft:overworld", "render 1 quiet", "tp 5 64 5 90 10", "vista render 0.5",
			"render 1", "vista swap", "shader vista:portal", "shader mymod:glow", "exempt mymod", "shader mymod:glow");
		String vista = after(out, "vista render 0.5", 1);
		// The captured group is the main target's state before the portal render, so the after
		// line must repeat it exactly.
		Matcher before = Pattern.compile("main target before: (framebuffer 1 \\(854x480\\), hit HitResult#1 [^\n]*, picked pig[^\n]*)\n").matcher(vista);
		assertTrue(before.find(), vista);
		assertTrue(vista.contains("main target after: " + before.group(1) + "\n"), "target, hit result and picked entity restored");
		// The portal render uses its own camera at the origin, while the next normal render still
		// shows the teleported position and angles, so the player camera was not moved.
		assertTrue(vista.contains("[game] level render into framebuffer 2 (64x64) from camera at 0.0,65.62,0.0 yaw 0.0 pitch 0.0 at partial tick 0.5"),
			"the camera keeps its state during the portal render, drawn at Vista's frame time");
		assertTrue(vista.contains("portal framebuffer 2 (64x64) pixel ffffffff"), "the level render's pixels, not Vista's tint");
		assertTrue(after(out, "render 1", 1).contains("from camera at 5.0,65.62,5.0 yaw 90.0 pitch 10.0"));

		String swap = after(out, "vista swap", 1);
		assertTrue(swap.contains("bound before: read 1, draw 1\n[vista] bound after: read 1, draw 1; read target kept, pixel ff0000ff"));

		assertTrue(after(out, "shader vista:portal", 1).contains("vanilla kept"));
		// mymod:glow is replaced by the pack's gbuffers_basic program until exempt mymod; after
		// that the same shader keeps vanilla.
		assertTrue(after(out, "shader mymod:glow", 1).contains("replaced by pack program gbuffers_basic"));
		assertTrue(after(out, "shader mymod:glow", 2).contains("vanilla kept"));
	}
}
