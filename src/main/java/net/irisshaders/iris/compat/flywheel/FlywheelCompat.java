package net.irisshaders.iris.compat.flywheel;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

/**
 * Detects Flywheel 1.x and tracks the vertex shader source behind each linked program.
 */
public final class FlywheelCompat {
	public static final boolean LOADED = isFlywheelOneLoaded();

	private static final Int2ObjectMap<String> VERTEX_SOURCES = new Int2ObjectOpenHashMap<>();
	private static final Int2ObjectMap<String> PROGRAM_VERTEX_SOURCES = new Int2ObjectOpenHashMap<>();

	private FlywheelCompat() {
	}

	/**
	 * Whether Flywheel with a major version of 1 or newer is loaded.
	 */
	private static boolean isFlywheelOneLoaded() {
		ModFileInfo file = LoadingModList.get().getModFileById("flywheel");

		return file != null
			&& file.getMods().stream().anyMatch(mod -> mod.getModId().equals("flywheel") && mod.getVersion().getMajorVersion() >= 1);
	}

	/**
	 * Records the source of a compiled vertex shader.
	 */
	public static void onVertexShaderCompiled(int shader, String source) {
		VERTEX_SOURCES.put(shader, source);
	}

	/**
	 * Records the vertex source of the first attached shader that has one, or forgets the
	 * program if none does.
	 */
	public static void onProgramLinked(int program, int[] shaders) {
		for (int shader : shaders) {
			String source = VERTEX_SOURCES.get(shader);

			if (source != null) {
				PROGRAM_VERTEX_SOURCES.put(program, source);

				return;
			}
		}

		PROGRAM_VERTEX_SOURCES.remove(program);
	}

	public static String vertexSourceOf(int program) {
		return PROGRAM_VERTEX_SOURCES.get(program);
	}
}
