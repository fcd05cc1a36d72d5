package net.irisshaders.iris.compat.flywheel;

import dev.engine_room.flywheel.backend.gl.shader.GlProgram;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.pipeline.programs.ExtendedShader;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;

/**
 * Maps each Flywheel instancing program to its shader-pack equivalent and builds that equivalent
 * lazily, per rendering pipeline.
 *
 * <p>The GLSL sources of a program may be prepared through {@link FlwShaderWarmer}; while they are
 * not ready, {@link IrisFlwProgram#PENDING} is handed out instead and the build is retried on a
 * later call.
 */
public final class IrisFlwPrograms {
	private static final Long2ObjectMap<IrisFlwProgram> CACHE = new Long2ObjectOpenHashMap<>();
	private static final Long2ObjectMap<Pending> PENDING = new Long2ObjectOpenHashMap<>();

	private static IrisRenderingPipeline owner;
	// The pipeline whose color program could not be built; diversion stays off for it.
	private static IrisRenderingPipeline brokenFor;

	private IrisFlwPrograms() {
	}

	/**
	 * Whether Flywheel drawing should be diverted to shader-pack programs right now.
	 */
	public static boolean active() {
		WorldRenderingPipeline pipeline = Iris.getPipelineManager().getPipelineNullable();
		return pipeline instanceof IrisRenderingPipeline && pipeline != brokenFor;
	}

	/**
	 * The shader-pack counterpart of {@code base}, or {@link IrisFlwProgram#PENDING} while its
	 * sources are still being prepared.
	 */
	public static GlProgram get(GlProgram base, boolean shadow) {
		IrisRenderingPipeline pipeline = (IrisRenderingPipeline) Iris.getPipelineManager().getPipelineNullable();

		if (pipeline != owner) {
			CACHE.clear();
			releasePending();
			owner = pipeline;
		}

		long key = (((long) base.handle()) << 1) | (shadow ? 1L : 0L);

		IrisFlwProgram program = CACHE.get(key);

		if (program == null) {
			Pending pending = PENDING.get(key);

			if (pending == null) {
				pending = prepare(pipeline, base, shadow);

				if (pending.warm != null) {
					PENDING.put(key, pending);
				}
			}

			if (pending.warm != null && !pending.warm.ready()) {
				// The sources aren't ready yet; try again on a later call.
				return IrisFlwProgram.PENDING;
			}

			PENDING.remove(key);

			program = create(pipeline, shadow, pending);

			if (pending.warm != null) {
				pending.warm.release();
			}

			CACHE.put(key, program);
		}

		if (program == IrisFlwProgram.SKIP && !shadow) {
			// A color program that cannot be built turns diversion off for this pipeline.
			brokenFor = pipeline;
			throw new IllegalStateException("Shader pack program for Flywheel could not be built");
		}

		return program;
	}

	/**
	 * A program whose sources are prepared or still being prepared, its shader not yet built.
	 */
	private record Pending(String name, Map<PatchShaderType, String> sources, FlwShaderWarmer.Warm warm) {
	}

	private static Pending prepare(IrisRenderingPipeline pipeline, GlProgram base, boolean shadow) {
		String name = (shadow ? "flywheel_shadow_" : "flywheel_") + base.handle();

		String source = FlywheelCompat.vertexSourceOf(base.handle());

		if (source == null) {
			Iris.logger.error("No captured Flywheel vertex source for program {}", base.handle());
			return new Pending(name, null, null);
		}

		try {
			Map<PatchShaderType, String> patched = pipeline.flywheelPatched(name, shadow);

			if (patched == null) {
				return new Pending(name, null, null);
			}

			// Splices the captured Flywheel vertex source into the pack's vertex stage.
			Supplier<Map<PatchShaderType, String>> build = () -> {
				Map<PatchShaderType, String> sources = new EnumMap<>(patched);
				sources.put(PatchShaderType.VERTEX, FlwVertexSplicer.splice(patched.get(PatchShaderType.VERTEX), source));
				return sources;
			};

			FlwShaderWarmer.Warm warm = FlwShaderWarmer.submit(build);

			if (warm == null) {
				// No warmer job was made; build the sources right away.
				return new Pending(name, build.get(), null);
			}

			return new Pending(name, null, warm);
		} catch (Throwable e) {
			Iris.logger.error("Failed to build shader pack program for Flywheel", e);
			return new Pending(name, null, null);
		}
	}

	private static IrisFlwProgram create(IrisRenderingPipeline pipeline, boolean shadow, Pending pending) {
		Map<PatchShaderType, String> sources = pending.warm != null ? pending.warm.sources() : pending.sources;

		if (sources == null) {
			return IrisFlwProgram.SKIP;
		}

		try {
			ExtendedShader shader = pipeline.createFlywheelShader(pending.name, shadow, sources);

			return shader == null ? IrisFlwProgram.SKIP : new IrisFlwProgram(shader, shadow);
		} catch (Throwable e) {
			Iris.logger.error("Failed to build shader pack program for Flywheel", e);
			return IrisFlwProgram.SKIP;
		}
	}

	/**
	 * Releases the shader-pack programs and drops all cached and pending entries.
	 */
	public static void clear() {
		if (owner != null && Iris.getPipelineManager().getPipelineNullable() == owner) {
			// Hand the shaders back to the pipeline that owns them; the cache entries themselves are
			// discarded wholesale just below.
			for (IrisFlwProgram program : CACHE.values()) {
				if (program.shader != null) {
					owner.releaseFlywheelShader(program.shader);
				}
			}
		}

		CACHE.clear();
		releasePending();
	}

	private static void releasePending() {
		for (Pending pending : PENDING.values()) {
			if (pending.warm != null) {
				pending.warm.release();
			}
		}

		PENDING.clear();
	}
}
