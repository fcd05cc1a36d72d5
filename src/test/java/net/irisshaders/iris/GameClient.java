package net.irisshaders.iris;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the game as the README does, in a fresh game folder, and feeds it typed commands. */
public final class GameClient {
	public static final String VERTEX = "#version 120\nvoid main() { gl_Position = ftransform(); }\n";
	public static final String FRAGMENT = "#version 120\nvoid main() { gl_FragColor = vec4(1.0); }\n";

	public final Path gameDir;

	public GameClient() throws IOException {
		gameDir = Files.createTempDirectory("ocd-game");
	}

	public Path file(String relative, String content) throws IOException {
		Path path = gameDir.resolve(relative);
		Files.createDirectories(path.getParent());
		return Files.writeString(path, content);
	}

	public String read(String relative) throws IOException {
		return Files.readString(gameDir.resolve(relative));
	}

	/** A pack folder under shaderpacks/ with one working program and the given extra files (name, content, ...). */
	public void folderPack(String name, String... extra) throws IOException {
		file("shaderpacks/" + name + "/shaders/gbuffers_basic.vsh", VERTEX);
		file("shaderpacks/" + name + "/shaders/gbuffers_basic.fsh", FRAGMENT);
		for (int i = 0; i < extra.length; i += 2) {
			file("shaderpacks/" + name + "/" + extra[i], extra[i + 1]);
		}
	}

	/** A PNG image of the given size. */
	public static byte[] png(int width, int height) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", bytes);
		return bytes.toByteArray();
	}

	/** A zip under shaderpacks/ holding the given files (name, content, ...). */
	public void zipPack(String name, String... entries) throws IOException {
		Files.createDirectories(gameDir.resolve("shaderpacks"));
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("shaderpacks/" + name)))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
	}

	public void selectPack(String name, boolean enabled) throws IOException {
		file("config/ocdshaders.properties", "shaderPack=" + name + "\nenableShaders=" + enabled + "\n");
	}

	/** Runs the game with the start options (space-separated, or null) and commands; returns all it printed. */
	public String run(String options, String... commands) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(Paths.get("run.sh").toAbsolutePath().toString(), "--game-dir", gameDir.toString()));
		if (options != null) {
			command.addAll(List.of(options.split(" ")));
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (OutputStream input = process.getOutputStream()) {
			input.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
		}
		System.out.println(output);
		return output;
	}

	/** The part of the output after the echo of the n-th (1-based) occurrence of a command, up to the next command. */
	public static String after(String output, String command, int occurrence) {
		int index = -1;
		for (int i = 0; i < occurrence; i++) {
			index = output.indexOf("> " + command + "\n", index + 1);
			if (index < 0) {
				throw new AssertionError("command not echoed: " + command);
			}
		}
		int start = index + command.length() + 3;
		int end = output.indexOf("\n> ", start - 1);
		return output.substring(start, end < 0 ? output.length() : end + 1);
	}
}
