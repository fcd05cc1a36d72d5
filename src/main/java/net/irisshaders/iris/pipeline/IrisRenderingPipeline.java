package net.irisshaders.iris.pipeline;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;

import net.irisshaders.iris.apiimpl.VintagePostProcessing;
import net.irisshaders.iris.compat.flywheel.FlwShaderWarmer;
import net.irisshaders.iris.compat.flywheel.FlwShadowPass;
import net.irisshaders.iris.compat.flywheel.FlywheelCompat;
import net.irisshaders.iris.compat.flywheel.IrisFlwPrograms;
import net.irisshaders.iris.compat.sodium.impl.shader_overrides.IrisChunkProgramOverrides;
import net.irisshaders.iris.gl.shader.ShaderExemptions;
import net.irisshaders.iris.gl.shader.ShaderType;
import net.irisshaders.iris.gui.option.IrisVideoSettings;
import net.irisshaders.iris.pipeline.programs.ExtendedShader;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.shadows.ShadowRenderer;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.vertices.IrisVertexFormats;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.meldarix.celeritas.interfaces.IRenderTargetExt;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL20;

/**
 * Plain stand-in of the shader-pack renderer: it does not transform a pack's GLSL or draw a world with it.
 * It loads the pack's program sources from its {@code shaders/} folder as they are, compiles and links each
 * vertex/fragment pair with real GL, and fails to load when there are none or one does not compile. Around
 * that it calls the project's hooks where the renderer would: the warmers on creation, the Flywheel and
 * chunk-renderer hooks in its shadow pass, and the per-frame and release hooks.
 */
public class IrisRenderingPipeline implements WorldRenderingPipeline {
	private static final String[] STAGE_EXTENSIONS = {".vsh", ".gsh", ".tcs", ".tes", ".fsh"};
	private static final Set<String> IRIS_ATTRIBUTES = Set.of("Position", "Color", "Normal", "UV0", "UV1", "UV2");

	private final Map<String, String> sources;
	private final Map<String, Integer> programs = new LinkedHashMap<>();
	private final Map<String, Map<PatchShaderType, String>> programStages = new HashMap<>();
	private final Set<Integer> flywheelPrograms = new HashSet<>();

	public IrisRenderingPipeline(Path pack) throws IOException {
		this.sources = readSources(pack);
		try {
			for (Map.Entry<String, String> entry : sources.entrySet()) {
				String name = entry.getKey();
				if (name.endsWith(".vsh") && sources.containsKey(program(name) + ".fsh")) {
					programs.put(program(name), link(program(name), entry.getValue(), sources.get(program(name) + ".fsh")));
					programStages.put(program(name), programSources(program(name)));
				}
			}
		} catch (IOException exception) {
			destroy();
			throw exception;
		}
		if (programs.isEmpty()) {
			throw new IOException("Shader pack " + pack.getFileName() + " has no shaders/ folder with a .vsh/.fsh program pair");
		}

		WorldRenderingSettings.INSTANCE.setUseExtendedVertexFormat(true);
		IrisChunkProgramOverrides.prepassReady = true;
		if (FlywheelCompat.LOADED) {
			FlwShaderWarmer.prepare(this);
		}
		PipelineWarmer.warm(this::shaderFor);
		for (String program : programs.keySet()) {
			if (program.startsWith("composite") || program.startsWith("deferred") || program.equals("final")) {
				PipelineWarmer.composite(programStages.get(program));
			} else if (program.startsWith("gbuffers_terrain")) {
				Map<PatchShaderType, String> stages = programStages.get(program);
				List<String> names = IrisVertexFormats.TERRAIN.m_166911_();
				String[] attributes = names.stream().map(name -> IRIS_ATTRIBUTES.contains(name) ? "iris_" + name : name).toArray(String[]::new);
				int[] locations = IntStream.range(0, attributes.length).toArray();
				PipelineWarmer.chunk(stages.get(PatchShaderType.VERTEX), stages.get(PatchShaderType.GEOMETRY), stages.get(PatchShaderType.TESS_CONTROL),
					stages.get(PatchShaderType.TESS_EVAL), stages.get(PatchShaderType.FRAGMENT), attributes, locations);
			}
		}
	}

	/** A program's stages by the pack's file names; {@link #programStages} holds them for each program with both stages. */
	private Map<PatchShaderType, String> programSources(String program) {
		Map<PatchShaderType, String> stages = new EnumMap<>(PatchShaderType.class);
		for (int i = 0; i < STAGE_EXTENSIONS.length; i++) {
			String source = sources.get(program + STAGE_EXTENSIONS[i]);
			if (source != null) {
				stages.put(PatchShaderType.values()[i], source);
			}
		}
		return stages;
	}

	/** The pack program that replaces a vanilla one, recording its sources for the warmer while it captures. */
	private ShaderInstance shaderFor(ShaderKey key) {
		Map<PatchShaderType, String> stages = programStages.get(key.program);
		if (stages == null) {
			return null;
		}
		if (PipelineWarmer.capturing()) {
			PipelineWarmer.vanilla(stages, key.format);
		}
		return new ExtendedShader(key.program, programs.get(key.program));
	}

	/**
	 * The pack program that replaces a core shader, or null when the core shader is kept: its namespace is exempt,
	 * or the pack has no program for it.
	 */
	public ShaderInstance getShaderOverride(ResourceLocation coreShader) {
		if (ShaderExemptions.isExempt(coreShader.m_135827_())) {
			return null;
		}
		String name = coreShader.m_135815_();
		ShaderKey key = name.startsWith("rendertype_solid") || name.startsWith("rendertype_cutout") ? ShaderKey.TERRAIN_SOLID
			: name.startsWith("rendertype_text") ? ShaderKey.TEXT
			: name.startsWith("rendertype_entity") ? ShaderKey.ENTITIES_SOLID : ShaderKey.BASIC;
		return shaderFor(key);
	}

	/** The pack's entity program, or its shadow program, for Flywheel; null when the pack has none. */
	public Map<PatchShaderType, String> flywheelPatched(String name, boolean shadow) {
		return programStages.get(shadow ? "shadow" : "gbuffers_entities");
	}

	/** Compiles and links a Flywheel program from spliced pack sources, with the entity format's attributes bound. */
	public ExtendedShader createFlywheelShader(String name, boolean shadow, Map<PatchShaderType, String> stages) throws IOException {
		int program = GL20.glCreateProgram();
		int[] shaders = new int[stages.size()];
		int index = 0;
		for (Map.Entry<PatchShaderType, String> stage : stages.entrySet()) {
			try {
				shaders[index++] = compile(name + " " + stage.getKey(), ShaderType.values()[stage.getKey().ordinal()].id, stage.getValue());
			} catch (IOException exception) {
				for (int i = 0; i < index - 1; i++) {
					GL20.glDeleteShader(shaders[i]);
				}
				GL20.glDeleteProgram(program);
				throw exception;
			}
			GL20.glAttachShader(program, shaders[index - 1]);
		}
		List<String> attributes = IrisVertexFormats.ENTITY.m_166911_();
		for (int i = 0; i < attributes.size(); i++) {
			GL20.glBindAttribLocation(program, i, IRIS_ATTRIBUTES.contains(attributes.get(i)) ? "iris_" + attributes.get(i) : attributes.get(i));
		}
		GL20.glLinkProgram(program);
		for (int shader : shaders) {
			GL20.glDeleteShader(shader);
		}
		if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
			String log = GL20.glGetProgramInfoLog(program);
			GL20.glDeleteProgram(program);
			throw new IOException("Flywheel program " + name + " failed to link: " + log.trim());
		}
		flywheelPrograms.add(program);
		return new ExtendedShader(name, program);
	}

	public void releaseFlywheelShader(ExtendedShader shader) {
		if (flywheelPrograms.remove(shader.getId())) {
			GL20.glDeleteProgram(shader.getId());
		}
	}

	/** Where a level render begins: captures its matrices, then renders the shadow pass. */
	public void beginLevelRendering(Matrix4f modelView, Matrix4f projection, float tickDelta, Camera camera) {
		CapturedRenderingState.INSTANCE.setGbufferModelView(modelView);
		CapturedRenderingState.INSTANCE.setGbufferProjection(projection);
		CapturedRenderingState.INSTANCE.setTickDelta(tickDelta);
		renderShadows(camera, tickDelta);
	}

	private void renderShadows(Camera camera, float tickDelta) {
		ShadowRenderer.ACTIVE = true;
		try {
			Vector3f position = camera.m_90583_();
			// The shadow view looks along the view axes: its model-view stays identity, its projection is this box.
			ShadowRenderer.PROJECTION.setOrtho(-16.0F * IrisVideoSettings.shadowDistance, 16.0F * IrisVideoSettings.shadowDistance,
				-16.0F * IrisVideoSettings.shadowDistance, 16.0F * IrisVideoSettings.shadowDistance, -256.0F, 256.0F);
			PoseStack shadowView = new PoseStack();
			shadowView.m_85850_().m_252922_().set(ShadowRenderer.PROJECTION);
			SodiumWorldRenderer.instance().drawChunkLayer(RenderType.m_110451_(), shadowView, position.x, position.y, position.z);
			if (FlywheelCompat.LOADED) {
				FlwShadowPass.render(camera, tickDelta);
			}
		} finally {
			ShadowRenderer.ACTIVE = false;
		}
	}

	/** Where a level render ends: the final pass, then the frame's timers. */
	public void finalizeLevelRendering() {
		int depth = Minecraft.m_91087_().func_147110_a() instanceof IRenderTargetExt target ? target.getIris$depthTextureId() : -1;
		VintagePostProcessing.INSTANCE.render(depth, depth);
		PassTimers.frame();
	}

	/** The pack's files under {@code shaders/}, by their path below it, from a folder or a zip. */
	private static Map<String, String> readSources(Path pack) throws IOException {
		Map<String, String> sources = new TreeMap<>();
		if (Files.isDirectory(pack)) {
			Path shaders = pack.resolve("shaders");
			if (Files.isDirectory(shaders)) {
				try (Stream<Path> files = Files.walk(shaders)) {
					for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
						sources.put(shaders.relativize(file).toString().replace('\\', '/'), Files.readString(file));
					}
				}
			}
		} else if (Files.isRegularFile(pack)) {
			try (ZipFile zip = new ZipFile(pack.toFile())) {
				for (ZipEntry entry : Collections.list(zip.entries())) {
					if (!entry.isDirectory() && entry.getName().startsWith("shaders/")) {
						sources.put(entry.getName().substring("shaders/".length()),
							new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
					}
				}
			}
		} else {
			throw new IOException("Shader pack " + pack.getFileName() + " does not exist");
		}
		return sources;
	}

	private static String program(String fileName) {
		return fileName.substring(0, fileName.lastIndexOf('.'));
	}

	private static int link(String name, String vertex, String fragment) throws IOException {
		int program = GL20.glCreateProgram();
		int vertexShader = compile(name + ".vsh", GL20.GL_VERTEX_SHADER, vertex);
		int fragmentShader;
		try {
			fragmentShader = compile(name + ".fsh", GL20.GL_FRAGMENT_SHADER, fragment);
		} catch (IOException exception) {
			GL20.glDeleteShader(vertexShader);
			GL20.glDeleteProgram(program);
			throw exception;
		}
		GL20.glAttachShader(program, vertexShader);
		GL20.glAttachShader(program, fragmentShader);
		GL20.glLinkProgram(program);
		GL20.glDeleteShader(vertexShader);
		GL20.glDeleteShader(fragmentShader);
		if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
			String log = GL20.glGetProgramInfoLog(program);
			GL20.glDeleteProgram(program);
			throw new IOException("Program " + name + " failed to link: " + log.trim());
		}
		return program;
	}

	private static int compile(String fileName, int type, String source) throws IOException {
		int shader = GL20.glCreateShader(type);
		GL20.glShaderSource(shader, source);
		GL20.glCompileShader(shader);
		if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
			String log = GL20.glGetShaderInfoLog(shader);
			GL20.glDeleteShader(shader);
			throw new IOException("Shader " + fileName + " failed to compile: " + log.trim());
		}
		return shader;
	}

	@Override
	public void destroy() {
		PipelineWarmer.release();
		IrisFlwPrograms.clear();
		flywheelPrograms.forEach(GL20::glDeleteProgram);
		flywheelPrograms.clear();
		programs.values().forEach(GL20::glDeleteProgram);
		programs.clear();
		VintagePostProcessing.INSTANCE.destroyResources();
		WorldRenderingSettings.INSTANCE.setUseExtendedVertexFormat(false);
		IrisChunkProgramOverrides.prepassReady = false;
	}
}
