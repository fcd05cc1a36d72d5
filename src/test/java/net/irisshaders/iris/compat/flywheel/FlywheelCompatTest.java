/*
 * Drives a scripted game client with a shader pack whose entity and shadow programs are either
 * modern GLSL or legacy GLSL 1.20 that calls ftransform, then checks what the Flywheel
 * compatibility layer draws, with which programs, and what it reports. client builds and selects
 * the pack. Each test feeds command strings to run and reads the text after a given occurrence of
 * a command. The last test calls FlywheelCompat's static hooks directly: they map vertex shader
 * ids to their sources, and program ids to the vertex shader linked into them.
 */
package net.irisshaders.iris.compat.flywheel;

import static net.irisshaders.iris.GameClient.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.irisshaders.iris.GameClient;

class FlywheelCompatTest {
	/**
	 * Core-profile entity vertex shader with iris_Position and iris_Color inputs; the tests expect
	 * its drawn source to come back with a #version 410 core header and _ember_Position.
	 */
	private static final String ENTITY_VERTEX = """
		#version 330 core
		in vec3 iris_Position;
		in vec4 iris_Color;
		uniform mat4 modelViewMatrix;
		out vec4 color;
		void main() {
		    color = iris_Color;
		    gl_Position = modelViewMatrix * vec4(iris_Position, 1.0);
		}
		""";
	private static final String ENTITY_FRAGMENT = "#version 330 core\nin vec4 color;\nout vec4 fragColor;\nvoid main() {\n    fragColor = color;\n}\n";
	/**
	 * Legacy vertex shader whose ftransform call is the compile failure that the broken-entity
	 * test expects in the error text.
	 */
	private static final String LEGACY_VERTEX = "#version 120\nvoid main() {\n    vec4 unset;\n    gl_Position = unset;\n    gl_Position = ftransform();\n}\n";
	private static final String LEGACY_FRAGMENT = "#version 120\nvoid main() {\n    gl_FragColor = vec4(1.0);\n}\n";

	/**
	 * goodEntity and goodShadow each choose the modern or the legacy pair for their program; the
	 * good shadow vertex shader gets a leading comment line so the shadow variant can be told
	 * apart in the logged vertex source.
	 */
	private static GameClient client(boolean goodEntity, boolean goodShadow) throws Exception {
		GameClient client = new GameClient();
		client.folderPack("Pack", "shaders/gbuffers_entities.vsh", goodEntity ? ENTITY_VERTEX : LEGACY_VERTEX,
			"shaders/gbuffers_entities.fsh", goodEntity ? ENTITY_FRAGMENT : LEGACY_FRAGMENT,
			"shaders/shadow.vsh", goodShadow ? "// shadow program\n" + ENTITY_VERTEX : LEGACY_VERTEX,
			"shaders/shadow.fsh", goodShadow ? ENTITY_FRAGMENT : LEGACY_FRAGMENT);
		client.selectPack("Pack", true);
		return client;
	}

	@Test
	void instancedDrawsUseThePackProgramsOnceWarmed() throws Exception {
		// The first flw draw comes before any frames, the second after one frames batch and the
		// third after two, so the assertions can see the unwarmed, settling and warmed states in
		// turn.
		String out = client(true, true).run("--mods flywheel=1.0.0", "join world Home minecraft:overworld", "flw units", "flw backend",
			"flw draw", "frames 10 1", "flw draw", "frames 10 2", "flw draw", "render", "frames 10 1", "render", "frames 10 2", "render",
			"flw crumbling", "flw delete");
		// With the mod present the units are 31, 30 and 29, against 12, 13 and 14 in the test
		// without it.
		assertTrue(after(out, "flw units", 1).contains("instance buffer 31, light LUT 30, light sections 29"));
		assertTrue(after(out, "flw backend", 1).contains("backend: instancing"));
		assertTrue(after(out, "flw draw", 1).contains("solid transformed: bound program 0"));
		assertFalse(after(out, "flw draw", 2).contains("drew"), "left out while the warmer settles");
		String warmed = after(out, "flw draw", 3);
		assertTrue(warmed.contains("drew 3 transformed instances") && warmed.contains("vertex source: #version 410 core | vec3 _ember_Position;"));
		assertTrue(warmed.contains("translucent oriented"), "order-independent drawn as translucent");
		assertTrue(after(out, "render", 3).contains("vertex source: #version 410 core | // shadow program"), "the shadow pass uses the shadow variant");
		// Once diverted, crumbling prints nothing, so the text after the command is empty.
		assertEquals("", after(out, "flw crumbling", 1).strip());
		// After deletion, no program id that was drawn with may still exist.
		assertTrue(after(out, "flw delete", 1).contains("programs drawn with that still exist: []"));
	}

	@Test
	void brokenEntityProgramTurnsDiversionOffAndBrokenShadowOnlySkips() throws Exception {
		// With the legacy entity program, the third draw logs the build failure and the fourth is
		// back on the mod's own #version 150 programs, so one failed build turns diversion off.
		String out = client(false, true).run("--mods flywheel=1.0.0", "join world Home minecraft:overworld", "flw draw", "frames 10 1",
			"flw draw", "frames 10 2", "flw draw", "flw draw");
		assertTrue(after(out, "flw draw", 3).contains("Failed to build shader pack program for Flywheel")
			&& after(out, "flw draw", 3).contains("no function with name 'ftransform'"));
		assertTrue(after(out, "flw draw", 4).contains("vertex source: #version 150"), "Flywheel's own programs again");

		// A broken shadow program only drops the shadow pass: splitting on the draw message gives
		// three pieces, meaning two draws, both from the main pass, and no build failure is
		// logged.
		out = client(true, false).run("--mods flywheel=1.0.0", "join world Home minecraft:overworld", "render", "frames 10 1", "render",
			"frames 10 2", "render", "render");
		String last = after(out, "render", 4);
		assertFalse(last.contains("Failed to build"));
		assertEquals(2, last.split("instances with GL program").length - 1, "only the main pass draws");
		assertTrue(last.contains("vertex source: #version 410 core | vec3 _ember_Position;"));
	}

	@Test
	void withoutFlywheelInstalledNoMixinApplies() throws Exception {
		// A null option string starts the client without the mod, so its default units,
		// order-independent pass, crumbling pass and disabled backend stay as they are.
		String out = client(true, true).run(null, "join world Home minecraft:overworld", "flw units", "flw draw", "flw crumbling", "flw backend");
		assertTrue(after(out, "flw units", 1).contains("instance buffer 12, light LUT 13, light sections 14"));
		assertTrue(after(out, "flw draw", 1).contains("order-independent oriented"));
		assertTrue(after(out, "flw crumbling", 1).contains("crumbling transformed"));
		assertTrue(after(out, "flw backend", 1).contains("backend: off"));
	}

	@Test
	void vertexSourcesFollowTheProgramsTheyAreLinkedInto() {
		// Shader 12 is never registered, so only 11 supplies program 100's source; relinking 100
		// with the unknown shader 13 alone clears the mapping instead of keeping the old source.
		FlywheelCompat.onVertexShaderCompiled(11, "vertex A");
		FlywheelCompat.onProgramLinked(100, new int[] {12, 11});
		assertEquals("vertex A", FlywheelCompat.vertexSourceOf(100));
		FlywheelCompat.onProgramLinked(100, new int[] {13});
		assertNull(FlywheelCompat.vertexSourceOf(100), "relinked without a known vertex shader");
		// Calling the hooks directly does not set LOADED.
		assertFalse(FlywheelCompat.LOADED);
	}
}
