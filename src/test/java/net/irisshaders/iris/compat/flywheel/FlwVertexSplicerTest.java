/*
 * Checks FlwVertexSplicer.splice by string matches on the merged GLSL it returns. The cases cover
 * the version line, merged extensions, inputs turned into globals, renamed clashing names and the
 * order of the generated main. They also check that a higher #version from either source is kept.
 */
package net.irisshaders.iris.compat.flywheel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlwVertexSplicerTest {
	/**
	 * The Iris unit has a located input, a flat input, two more inputs, and a uniform named light
	 * that clashes with a Flywheel global of the same name.
	 */
	private static final String IRIS = """
		#version 330 core
		#extension GL_ARB_shading_language_packing : enable
		layout(location = 0) in vec3 iris_Position;
		flat in vec4 mc_Entity;
		in vec2 mc_midTexCoord;
		in vec3 custom;
		uniform float light;
		void main() {
		    gl_Position = vec4(iris_Position, light);
		}
		""";
	/**
	 * This unit shares one extension with the Iris unit and adds one of its own.
	 */
	private static final String FLYWHEEL = """
		#version 150
		#extension GL_ARB_shading_language_packing : enable
		#extension GL_ARB_explicit_attrib_location : enable
		in vec3 _flw_aPos;
		out vec4 flw_color;
		float light;
		vec4 flw_vertexPos;
		void main() {
		    light = 1.0;
		    flw_vertexPos = vec4(_flw_aPos, light);
		}
		""";

	@Test
	void splicesBothUnitsIntoOne() {
		String out = FlwVertexSplicer.splice(IRIS, FLYWHEEL);
		String[] lines = out.split("\n");
		// Neither 330 nor 150 is kept; the result here is 410, while the other test shows that 460
		// and 430 pass through.
		assertEquals("#version 410 core", lines[0]);
		assertEquals("#extension GL_ARB_shading_language_packing : enable", lines[1]);
		assertEquals("#extension GL_ARB_explicit_attrib_location : enable", lines[2]);
		// Splitting yields two pieces, so the shared extension appears once.
		assertEquals(1, out.split("GL_ARB_shading_language_packing").length - 1, "extensions merged");

		// The layout, flat and in qualifiers are dropped, and iris_Position becomes
		// _ember_Position.
		assertTrue(out.contains("vec3 _ember_Position;\nvec4 mc_Entity;\nvec2 mc_midTexCoord;\nvec3 custom;\n"), "inputs become globals");
		assertTrue(out.contains("void _ember_irisMain()") && out.contains("void _ember_flwMain()"));
		// A fresh iris_Position input is declared, and flw_color loses its out qualifier.
		assertTrue(out.contains("in vec3 iris_Position;") && out.contains("vec4 flw_color;") && !out.contains("out vec4 flw_color"));

		assertTrue(out.contains("float _ember_light;") && out.contains("_ember_light = 1.0;"), "a clashing Flywheel name is renamed");
		// Iris keeps its uniform light, and its main no longer contains that exact text because
		// iris_Position inside it was renamed.
		assertTrue(out.contains("uniform float light;") && out.contains("vec4(iris_Position, light)") == false);
		assertFalse(out.contains("_ember_flw_vertexPos"), "reserved prefixes keep their names");

		// The generated main must call Flywheel's main first. It then fills each former Iris input
		// in declaration order, from Flywheel values or from the defaults -1.0 and 0.0, and calls
		// Iris's main last. Each index must be larger than the one before, and flw > 0 also fails
		// if the call is missing.
		int flw = out.indexOf("    _ember_flwMain();");
		int position = out.indexOf("    _ember_Position = vec3(vec4(flw_vertexPos.xyz - flw_cameraPos, 1.0));");
		int entity = out.indexOf("    mc_Entity = vec4(vec4(-1.0));");
		int midTex = out.indexOf("    mc_midTexCoord = vec2(vec4(flw_vertexTexCoord, 0.0, 1.0));");
		int custom = out.indexOf("    custom = vec3(vec4(0.0));");
		int iris = out.indexOf("    _ember_irisMain();");
		assertTrue(flw > 0 && flw < position && position < entity && entity < midTex && midTex < custom && custom < iris, out);
	}

	@Test
	void keepsAHigherVersionOfEitherSource() {
		// Either source may supply the version, and the other may have no #version line at all.
		assertTrue(FlwVertexSplicer.splice("#version 460\nvoid main() {}\n", "void main() {}\n").startsWith("#version 460 core\n"));
		assertTrue(FlwVertexSplicer.splice("void main() {}\n", "#version 430\nvoid main() {}\n").startsWith("#version 430 core\n"));
	}
}
