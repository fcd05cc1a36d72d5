package net.irisshaders.iris.compat.flywheel;

import com.mojang.blaze3d.preprocessor.GlslPreprocessor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.vertices.IrisVertexFormats;

import org.lwjgl.opengl.ARBParallelShaderCompile;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.opengl.KHRParallelShaderCompile;

/**
 * Assembles shader-pack programs for Flywheel on a background thread and compiles them with the
 * driver's parallel shader compilation, so that the render thread does not stall on them.
 *
 * <p>Each submitted program is returned as a {@link Warm}, a small state machine polled from the
 * render thread until the program is ready to be used.
 */
public final class FlwShaderWarmer {
	/** How long a freshly linked program is treated as unusable before it may drive Flywheel. */
	private static final long SETTLE_NANOS = 1_500_000_000L;

	/** A single daemon worker, slightly below normal priority. */
	private static final Executor SPLICER = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "Emberlens Shader Splice");
		thread.setDaemon(true);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		return thread;
	});
	private static final Set<String> IRIS_ATTRIBUTES =
		Set.of("Position", "Color", "Normal", "UV0", "UV1", "UV2");

	private static Boolean parallel;

	private FlwShaderWarmer() {
	}

	/**
	 * Builds every stage of a shader-pack program off the render thread, then lets it settle.
	 */
	public static final class Warm {
		private final CompletableFuture<Map<PatchShaderType, String>> sources;
		private int vertex;
		private int fragment;
		private int program;
		private long issued;
		private boolean ready;

		Warm(CompletableFuture<Map<PatchShaderType, String>> sources) {
			this.sources = sources;
		}

		/** Whether the program may now be used; polled from the render thread. */
		public boolean ready() {
			if (ready) {
				return true;
			}

			if (issued == 0L) {
				if (!sources.isDone()) {
					return false;
				}

				Map<PatchShaderType, String> built = sources();

				if (built == null || built.get(PatchShaderType.GEOMETRY) != null
					|| built.get(PatchShaderType.TESS_CONTROL) != null
					|| built.get(PatchShaderType.TESS_EVAL) != null) {
					// Failed builds and programs with geometry or tessellation stages are not warmed.
					return ready = true;
				}

				issue(built);
				issued = System.nanoTime();

				return false;
			}

			return ready = (System.nanoTime() - issued) >= SETTLE_NANOS;
		}

		/** The assembled stages, once {@link #ready()} has returned true. */
		public Map<PatchShaderType, String> sources() {
			try {
				return sources.getNow(null);
			} catch (RuntimeException e) {
				// A splice failing must not take Flywheel down with it.
				Iris.logger.error("Failed to build shader pack program for Flywheel", e);

				return null;
			}
		}

		/** Releases any half-built program. */
		public void release() {
			if (program != 0) {
				GL20C.glDeleteProgram(program);
				GL20C.glDeleteShader(vertex);
				GL20C.glDeleteShader(fragment);

				program = 0;
			}
		}

		/** Begins compiling on the render thread; returns immediately. */
		private void issue(Map<PatchShaderType, String> built) {
			vertex = shader(GL20C.GL_VERTEX_SHADER, built.get(PatchShaderType.VERTEX));
			fragment = shader(GL20C.GL_FRAGMENT_SHADER, built.get(PatchShaderType.FRAGMENT));
			program = GL20C.glCreateProgram();

			GL20C.glAttachShader(program, vertex);
			GL20C.glAttachShader(program, fragment);

			List<String> attributes = IrisVertexFormats.ENTITY.m_166911_();

			for (int i = 0; i < attributes.size(); i++) {
				String name = attributes.get(i);

				// Iris' own attributes carry the "iris_" prefix; every other name passes through untouched.
				GL20C.glBindAttribLocation(program, i, IRIS_ATTRIBUTES.contains(name) ? "iris_" + name : name);
			}

			GL20C.glLinkProgram(program);
		}
	}

	/**
	 * Prepares the pipeline's Flywheel programs, for the main and the shadow pass. A failure is
	 * logged as a warning and processing continues.
	 */
	public static void prepare(IrisRenderingPipeline pipeline) {
		try {
			pipeline.flywheelPatched("flywheel", false);
			pipeline.flywheelPatched("flywheel_shadow", true);
		} catch (Throwable throwable) {
			Iris.logger.warn("Could not prepare shader pack programs for Flywheel", throwable);
		}
	}

	/**
	 * Begins assembling one program's stages on the splice thread.
	 *
	 * <p>Returns {@code null} when parallel shader compilation is unavailable.
	 */
	public static Warm submit(Supplier<Map<PatchShaderType, String>> build) {
		if (!parallel()) {
			return null;
		}

		return new Warm(CompletableFuture.supplyAsync(build, SPLICER));
	}

	/**
	 * Probes, once, whether parallel shader compilation is available, and enables it with the
	 * driver's default thread count.
	 *
	 * <p><b>Must be called on the render thread.</b>
	 */
	public static boolean parallel() {
		if (parallel == null) {
			RenderSystem.assertOnRenderThread();

			GLCapabilities caps = GL.getCapabilities();

			if (caps.GL_ARB_parallel_shader_compile) {
				ARBParallelShaderCompile.glMaxShaderCompilerThreadsARB(-1);
				parallel = true;
			} else if (caps.GL_KHR_parallel_shader_compile) {
				KHRParallelShaderCompile.glMaxShaderCompilerThreadsKHR(-1);
				parallel = true;
			} else {
				parallel = false;
			}
		}

		return parallel;
	}

	private static int shader(int type, String source) {
		/*
		 * Sources containing "moj_import" are run through a preprocessor that resolves no imports.
		 */
		String text = source.contains("moj_import") ? String.join("", new GlslPreprocessor() {
			@Override
			public String m_142138_(boolean inline, String name) {
				return null;
			}
		}.m_166461_(source)) : source;

		int shader = GL20C.glCreateShader(type);

		GL20C.glShaderSource(shader, text);
		GL20C.glCompileShader(shader);

		return shader;
	}
}
