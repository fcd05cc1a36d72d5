/*
 * Merges two GLSL vertex sources into one unit. The #version and #extension lines are pulled from
 * both sources and written once, with the highest version seen and at least 410. The pack's simple
 * inputs become globals, and its main and iris_ attributes are renamed. Flywheel's out qualifiers
 * are stripped, and Flywheel names the pack also uses gain an _ember_ prefix.
 */
package net.irisshaders.iris.compat.flywheel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splices a shader pack's vertex shader and Flywheel's vertex shader into one unit.
 *
 * <p>Flywheel's {@code main} runs first, then the pack's vertex inputs are filled from Flywheel's
 * vertex state, then the pack's {@code main} runs.
 */
public final class FlwVertexSplicer {
	private static final Pattern VERSION = Pattern.compile("^\\s*#version\\s+(\\d+)");
	private static final Pattern EXTENSION = Pattern.compile("^\\s*#extension\\b");
	private static final Pattern MAIN = Pattern.compile("\\bvoid\\s+main\\s*\\(\\s*(?:void\\s*)?\\)");
	/**
	 * Whole lines only: optional layout and interpolation qualifiers, then in type name; with
	 * group 1 the type and group 2 the name; arrays or several names per line stay untouched.
	 */
	private static final Pattern INPUT = Pattern.compile("^\\s*(?:layout\\s*\\([^)]*\\)\\s*)?(?:(?:flat|smooth|noperspective|centroid)\\s+)*in\\s+(\\w+)\\s+(\\w+)\\s*;\\s*$");
	/**
	 * Anchored at column zero, so out parameters in a function signature keep their qualifier.
	 */
	private static final Pattern OUTPUT = Pattern.compile("^((?:flat|smooth|noperspective|centroid)\\s+)*out\\s+");
	private static final Pattern IRIS_ATTRIBUTE = Pattern.compile("\\biris_(Position|Color|UV0|UV1|UV2|Normal)\\b");
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_]\\w*");

	/*
	 * Line-anchored declarations: #define names, struct names, and variables or functions.
	 */
	private static final Pattern DECLARATION = Pattern.compile(
		"^(?:#define\\s+(\\w+)|struct\\s+(\\w+)|(?!(?:return|else|case|if|for|while|switch|do|discard|break|continue|layout)\\b)(?:(?:const|uniform|flat|smooth|out|in|highp|mediump|lowp)\\s+)*\\w+\\s+(\\w+)\\s*[(=;\\[])"
	);

	/*
	 * Flywheel's attribute names and the Iris attributes they are renamed to.
	 */
	private static final String[][] ATTRIBUTES = {
		{"_flw_aPos", "iris_Position"},
		{"_flw_aColor", "iris_Color"},
		{"_flw_aTexCoord", "iris_UV0"},
		{"_flw_aOverlay", "iris_UV1"},
		{"_flw_aLight", "iris_UV2"},
		{"_flw_aNormal", "iris_Normal"}
	};

	/*
	 * Values assigned to the pack's vertex inputs; any other input gets zero.
	 */
	private static final Map<String, String> INPUT_VALUES = Map.ofEntries(
		Map.entry("iris_Position", "vec4(flw_vertexPos.xyz - flw_cameraPos, 1.0)"),
		Map.entry("iris_Color", "flw_vertexColor"),
		Map.entry("iris_UV0", "vec4(flw_vertexTexCoord, 0.0, 1.0)"),
		Map.entry("iris_UV1", "vec4(vec2(flw_vertexOverlay), 0.0, 1.0)"),
		Map.entry("iris_UV2", "vec4(floor(flw_vertexLight * 256.0 + 0.5), 0.0, 1.0)"),
		Map.entry("iris_Normal", "vec4(flw_vertexNormal, 0.0)"),
		// Flywheel provides no entity id, mid-texcoord or tangent.
		Map.entry("iris_Entity", "vec4(-1.0)"),
		Map.entry("mc_Entity", "vec4(-1.0)"),
		Map.entry("mc_midTexCoord", "vec4(flw_vertexTexCoord, 0.0, 1.0)"),
		Map.entry("at_tangent", "vec4(_ember_tangent(flw_vertexNormal), 1.0)"),
		Map.entry("at_midBlock", "vec4(0.0)")
	);

	private FlwVertexSplicer() {
	}

	public static String splice(String iris, String flywheel) {
		Set<String> extensions = new LinkedHashSet<>();
		// A source declaring 330 still yields 410; one declaring 450 yields 450.
		int version = 410;
		StringBuilder irisBody = new StringBuilder();

		for (String line : iris.split("\n", -1)) {
			Matcher v = VERSION.matcher(line);

			if (v.find()) {
				version = Math.max(version, Integer.parseInt(v.group(1)));
				continue;
			}

			if (EXTENSION.matcher(line).find()) {
				// Trimmed text is the key, so the same extension from both sources appears once.
				extensions.add(line.trim());
				continue;
			}

			irisBody.append(line).append('\n');
		}

		Map<String, String> inputs = new LinkedHashMap<>();
		StringBuilder irisOut = new StringBuilder();

		for (String line : irisBody.toString().split("\n", -1)) {
			Matcher in = INPUT.matcher(line);

			if (in.matches()) {
				inputs.put(in.group(2), in.group(1));
				// Example: layout(location = 0) in vec3 iris_Position; is recorded as
				// iris_Position to vec3 and becomes vec3 iris_Position;, which the generated main
				// assigns.
				irisOut.append(in.group(1)).append(' ').append(in.group(2)).append(";\n");
				continue;
			}

			irisOut.append(line).append('\n');
		}

		String irisCode = MAIN.matcher(irisOut).replaceAll("void _ember_irisMain()");

		// This frees the iris_ names for Flywheel's renamed attributes, which are the names
		// FlwShaderWarmer binds to attribute locations.
		irisCode = IRIS_ATTRIBUTE.matcher(irisCode).replaceAll("_ember_$1");

		StringBuilder flwBody = new StringBuilder();

		for (String line : flywheel.split("\n", -1)) {
			Matcher v = VERSION.matcher(line);

			if (v.find()) {
				// The combined unit uses the highest version of both sources.
				version = Math.max(version, Integer.parseInt(v.group(1)));
				continue;
			}

			if (EXTENSION.matcher(line).find()) {
				extensions.add(line.trim());
				continue;
			}

			// Example: flat out vec4 color; becomes vec4 color;, a plain global.
			flwBody.append(OUTPUT.matcher(line).replaceFirst("")).append('\n');
		}

		String flwCode = flwBody.toString();

		for (String[] attribute : ATTRIBUTES) {
			flwCode = flwCode.replaceAll("\\b" + attribute[0] + "\\b", attribute[1]);
		}

		flwCode = MAIN.matcher(flwCode).replaceAll("void _ember_flwMain()");

		/*
		 * Names Flywheel declares that also appear in the pack's code are renamed, except those
		 * with Flywheel's or Iris' reserved prefixes.
		 */
		Set<String> irisNames = identifiers(irisCode);
		List<String> clashes = new ArrayList<>();

		for (String declared : declarations(flwCode)) {
			if (irisNames.contains(declared)
				&& !declared.startsWith("_flw") && !declared.startsWith("_Flw")
				&& !declared.startsWith("_FLW") && !declared.startsWith("iris_")) {
				// Example: a Flywheel global named time that the pack also mentions later becomes
				// _ember_time in Flywheel's part only.
				clashes.add(declared);
			}
		}

		StringBuilder main = new StringBuilder();

		/*
		 * Builds a tangent perpendicular to the normal, since Flywheel provides none.
		 */
		main.append("vec3 _ember_tangent(vec3 n) {\n");
		// The helper axis avoids a near-parallel cross product: for n = (0, 1, 0) it picks (0, 0,
		// 1), giving (-1, 0, 0).
		main.append("    vec3 a = abs(n.y) > 0.9 ? vec3(0.0, 0.0, 1.0) : vec3(0.0, 1.0, 0.0);\n");
		main.append("    return normalize(cross(a, n));\n");
		main.append("}\n");

		/*
		 * Flywheel's main runs first, then embedded lighting is applied, then the pack's inputs are
		 * assigned and the pack's main runs.
		 */
		main.append("void main() {\n");
		main.append("    _ember_flwMain();\n");
		main.append("#ifdef FLW_EMBEDDED\n");
		main.append("    FlwLightAo _ember_light;\n");
		main.append("    if (flw_light(flw_vertexPos.xyz, flw_vertexNormal, _ember_light)) {\n");
		// max keeps the brighter light level; occlusion scales only rgb, not alpha.
		main.append("        flw_vertexLight = max(flw_vertexLight, _ember_light.light);\n");
		main.append("        flw_vertexColor.rgb *= _ember_light.ao;\n");
		main.append("    }\n");
		main.append("#endif\n");

		for (Map.Entry<String, String> input : inputs.entrySet()) {
			String name = IRIS_ATTRIBUTE.matcher(input.getKey()).replaceAll("_ember_$1");
			// Inputs missing from INPUT_VALUES are set to zero.
			String value = INPUT_VALUES.getOrDefault(input.getKey(), "vec4(0.0)");

			// The declared type wraps the value: vec3 iris_Position yields _ember_Position =
			// vec3(vec4(...)), keeping xyz; for UV2 a light component of 0.5 gives floor(128.5) =
			// 128.
			main.append("    ").append(name).append(" = ").append(input.getValue()).append('(').append(value).append(");\n");
		}

		main.append("    _ember_irisMain();\n");
		main.append("}\n");

		String flwPart = flwCode + main;

		if (!clashes.isEmpty()) {
			// The lookbehind skips member accesses and longer identifiers: with the clash time,
			// x.time and frametime stay, while time becomes _ember_time.
			Pattern rename = Pattern.compile("(?<![.\\w])(" + String.join("|", clashes) + ")\\b");

			flwPart = rename.matcher(flwPart).replaceAll("_ember_$1");
		}

		StringBuilder out = new StringBuilder();

		out.append("#version ").append(version).append(" core\n");

		for (String extension : extensions) {
			out.append(extension).append('\n');
		}

		// Pack code comes first and the generated main last, so both renamed entry points and
		// _ember_tangent are defined before main calls them.
		out.append(irisCode).append('\n').append(flwPart);

		return out.toString();
	}

	/**
	 * Every identifier-shaped token counts, keywords and comment words included, so any mention
	 * can cause a clash.
	 */
	private static Set<String> identifiers(String code) {
		Set<String> names = new HashSet<>();
		Matcher m = IDENTIFIER.matcher(code);

		while (m.find()) {
			names.add(m.group());
		}

		return names;
	}

	/**
	 * Matched from column zero, so indented locals and parameters inside function bodies never
	 * count.
	 */
	private static Set<String> declarations(String code) {
		Set<String> names = new LinkedHashSet<>();

		for (String line : code.split("\n")) {
			Matcher m = DECLARATION.matcher(line);

			if (m.find()) {
				for (int g = 1; g <= 3; g++) {
					if (m.group(g) != null) {
						names.add(m.group(g));
					}
				}
			}
		}

		// Keeping main off the clash list stops the rename from touching the generated entry
		// point.
		names.remove("main");

		return names;
	}
}
