package net.irisshaders.iris.pipeline;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.lwjgl.opengl.GL20;

/**
 * Plain stand-in of the shader-pack renderer: it does not transform a pack's GLSL or draw a world with it.
 * It loads the pack's program sources from its {@code shaders/} folder as they are, compiles and links each
 * vertex/fragment pair with real GL, and fails to load when there are none or one does not compile.
 */
public class IrisRenderingPipeline implements WorldRenderingPipeline {
	private final Map<String, String> sources;
	private final Map<String, Integer> programs = new LinkedHashMap<>();

	public IrisRenderingPipeline(Path pack) throws IOException {
		this.sources = readSources(pack);
		try {
			for (Map.Entry<String, String> entry : sources.entrySet()) {
				String name = entry.getKey();
				if (name.endsWith(".vsh") && sources.containsKey(program(name) + ".fsh")) {
					programs.put(program(name), link(program(name), entry.getValue(), sources.get(program(name) + ".fsh")));
				}
			}
		} catch (IOException exception) {
			destroy();
			throw exception;
		}
		if (programs.isEmpty()) {
			throw new IOException("Shader pack " + pack.getFileName() + " has no shaders/ folder with a .vsh/.fsh program pair");
		}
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

	public Map<String, String> getSources() {
		return sources;
	}

	@Override
	public void destroy() {
		programs.values().forEach(GL20::glDeleteProgram);
		programs.clear();
	}
}
