package net.irisshaders.iris.pipeline;

import com.mojang.blaze3d.preprocessor.GlslPreprocessor;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.irisshaders.iris.compat.flywheel.FlwShaderWarmer;
import net.irisshaders.iris.gl.shader.ShaderType;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL20C;

/**
 * Compiles and links a pipeline's programs ahead of use, keeping the GL objects only until
 * {@link #release}. AMD only, and only when Flywheel compiles in parallel.
 */
public final class PipelineWarmer {
	/** Attributes bound under an {@code iris_} prefix. */
	private static final Set<String> IRIS_ATTRIBUTES = Set.of("Position", "Color", "Normal", "UV0", "UV1", "UV2");

	/** Programs and shaders issued so far, deleted by {@link #release}. */
	private static final IntArrayList PROGRAMS = new IntArrayList();

	private static final IntArrayList SHADERS = new IntArrayList();

	/** Replacements captured for the duration of one {@link #warm}, compared by identity. */
	private static final Set<Map<PatchShaderType, String>> SEEN = Collections.newSetFromMap(new IdentityHashMap<>());

	/** Captured replacements in insertion order. */
	private static final List<Map<PatchShaderType, String>> CAPTURED = new ArrayList<>();

	/** The vertex layout each captured replacement is drawn with, parallel to {@link #CAPTURED}. */
	private static final List<VertexFormat> FORMATS = new ArrayList<>();

	/** Fingerprints warmed in earlier sessions, so a known set of shaders warms nothing. */
	private static final Path KNOWN_FILE = Path.of(".emberlens", "warm.txt");
	private static Set<String> known;

	/** Set while {@link #warm} runs. */
	private static boolean capturing;

	/** Whether the last {@link #warm} found a new fingerprint, so {@link #composite} and {@link #chunk} compile too. */
	private static boolean cold;

	private static Boolean amd;

	private PipelineWarmer() {}

	public static boolean capturing() {
		return capturing;
	}

	/**
	 * Builds every shader of the pipeline to capture its vanilla replacements, then compiles them ahead
	 * if their fingerprint has not been warmed before.
	 */
	static void warm(final Function<ShaderKey, ShaderInstance> shaders) {
		cold = false;

		if (!enabled()) return;

		capturing = true;

		try {
			for (ShaderKey key : ShaderKey.values()) {
				shaders.apply(key);
			}

			cold = remember(fingerprint());

			if (cold) {
				for (int i = 0; i < CAPTURED.size(); i++) {
					issue(CAPTURED.get(i), FORMATS.get(i));
				}
			}
        } catch (RuntimeException ignored) {
            // Warming is an optimization; a shader that fails to capture must not stop the pack loading.
		} finally {
			capturing = false;
			SEEN.clear();
			CAPTURED.clear();
            FORMATS.clear();
		}
	}

	/**
	 * Records one vanilla replacement and the format it is drawn with, once per distinct sources map.
	 */
	public static void vanilla(final Map<PatchShaderType, String> sources, final VertexFormat format) {
		if (SEEN.add(sources)) {
			CAPTURED.add(sources);
            FORMATS.add(format);
		}
	}

	/** Compiles and links a captured replacement. */
	private static void issue(final Map<PatchShaderType, String> sources, final VertexFormat format) {
		int program = GL20C.glCreateProgram();

		attach(program, GL20C.GL_VERTEX_SHADER, vanillaSource(sources.get(PatchShaderType.VERTEX)));
		attach(program, GL20C.GL_FRAGMENT_SHADER, vanillaSource(sources.get(PatchShaderType.FRAGMENT)));
		attach(program, ShaderType.GEOMETRY.id, vanillaSource(sources.get(PatchShaderType.GEOMETRY)));
		attach(program, ShaderType.TESSELATION_CONTROL.id, vanillaSource(sources.get(PatchShaderType.TESS_CONTROL)));
		attach(program, ShaderType.TESSELATION_EVAL.id, vanillaSource(sources.get(PatchShaderType.TESS_EVAL)));

		// Each attribute is bound to its index in the format, under the iris_ prefix where it is renamed.
		List<String> attributes = format.m_166911_();

		for (int i = 0; i < attributes.size(); i++) {
			String name = attributes.get(i);
			GL20C.glBindAttribLocation(program, i, IRIS_ATTRIBUTES.contains(name) ? "iris_" + name : name);
		}

		link(program);
	}

	/** Compiles and links a composite program, only while cold. */
	static void composite(final Map<PatchShaderType, String> sources) {
		if (!cold) {
			return;
		}

		int program = GL20C.glCreateProgram();

		GL20C.glBindAttribLocation(program, 11, "iris_Entity");
		GL20C.glBindAttribLocation(program, 11, "mc_Entity");
		GL20C.glBindAttribLocation(program, 12, "mc_midTexCoord");
		GL20C.glBindAttribLocation(program, 13, "at_tangent");
		GL20C.glBindAttribLocation(program, 14, "at_midBlock");
		GL20C.glBindAttribLocation(program, 0, "Position");
		GL20C.glBindAttribLocation(program, 1, "UV0");

		attach(program, GL20C.GL_VERTEX_SHADER, sources.get(PatchShaderType.VERTEX));
		attach(program, ShaderType.GEOMETRY.id, sources.get(PatchShaderType.GEOMETRY));
		attach(program, GL20C.GL_FRAGMENT_SHADER, sources.get(PatchShaderType.FRAGMENT));

		link(program);
	}

	/** Compiles one program for a sodium shader set, only while cold. */
	public static void chunk(final String vertex, final String geometry, final String tessControl, final String tessEval, final String fragment, final String[] attributes, final int[] locations) {
		if (vertex == null || fragment == null || !cold) return;

		int program = GL20C.glCreateProgram();

		attach(program, ShaderType.GEOMETRY.id, geometry);
		attach(program, ShaderType.TESSELATION_CONTROL.id, tessControl);
		attach(program, ShaderType.TESSELATION_EVAL.id, tessEval);
		attach(program, GL20C.GL_VERTEX_SHADER, vertex);
		attach(program, GL20C.GL_FRAGMENT_SHADER, fragment);

		for (int i = 0; i < attributes.length; i++) {
			GL20C.glBindAttribLocation(program, locations[i], attributes[i]);
		}

		link(program);
	}

	/** Deletes every program and shader issued so far. */
	public static void release() {
		for (int i = 0; i < PROGRAMS.size(); i++) {
			GL20C.glDeleteProgram(PROGRAMS.getInt(i));
		}

		for (int i = 0; i < SHADERS.size(); i++) {
			GL20C.glDeleteShader(SHADERS.getInt(i));
		}

        PROGRAMS.clear();
        SHADERS.clear();
	}

	/** Identifies the captured shaders to the cross-session record; the pack is left out of it. */
	private static String fingerprint() {
		long hash = 1125899906842597L;

		for (Map<PatchShaderType, String> sources : CAPTURED) {
			for (PatchShaderType type : PatchShaderType.values()) {
				String source = sources.get(type);
				hash = 31 * hash + (source == null ? 0 : source.hashCode());
			}
		}

		return Long.toHexString(hash) + ':' + CAPTURED.size();
	}

	/** Records the fingerprint against past sessions and reports whether it was new, so this one warms. */
	private static boolean remember(final String fingerprint) {
		if (known == null) {
			known = new HashSet<>();

			try {
				if (Files.isRegularFile(KNOWN_FILE)) {
					known.addAll(Files.readAllLines(KNOWN_FILE));
				}
            } catch (IOException ignored) {
                // An unreadable record costs one warm this session and a rewrite.
			}
		}

		if (!known.add(fingerprint)) {
			return false;
		}

		try {
			Files.createDirectories(KNOWN_FILE.getParent());
			Files.writeString(KNOWN_FILE, fingerprint + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // A lost record warms again next session.
		}

		return true;
	}

	private static boolean enabled() {
		if (amd == null) {
			String vendor = String.valueOf(GL20C.glGetString(GL20C.GL_VENDOR));
			amd = vendor.contains("ATI") || vendor.contains("AMD");
		}

		return amd && FlwShaderWarmer.parallel();
	}

	private static void attach(final int program, final int type, final String source) {
		if (source == null) return;

		int shader = GL20C.glCreateShader(type);
		GL20C.glShaderSource(shader, source);
		GL20C.glCompileShader(shader);
		GL20C.glAttachShader(program, shader);

        SHADERS.add(shader);
	}

	private static void link(final int program) {
		GL20C.glLinkProgram(program);

        PROGRAMS.add(program);
	}

	/**
	 * Runs a vanilla replacement that uses {@code #moj_import} through the preprocessor; imports resolve
	 * to nothing.
	 */
	private static String vanillaSource(final String source) {
		if (source == null || !source.contains("moj_import")) return source;

		return String.join("", new GlslPreprocessor() {
			@Override
			public String m_142138_(final boolean angle, final String path) {
				return null;
			}
		}.m_166461_(source));
	}
}
