// Stand-in for Minecraft 1.20.1's client main class under Forge: opens the game window, constructs the mod,
// posts the mod-bus events, shows the title screen, then plays typed commands from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.systems.RenderSystem;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.irisshaders.iris.compat.sodium.impl.shader_overrides.DepthPrepassTuner;
import net.irisshaders.iris.compat.sodium.impl.shader_overrides.IrisChunkProgramOverrides;
import net.irisshaders.iris.pipeline.PassTimers;
import net.irisshaders.iris.vertices.ExtendedVertexLayout;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

public class Main {
    private static final Map<String, Consumer<String[]>> COMMANDS = new java.util.LinkedHashMap<>();
    private static Minecraft minecraft;
    private static long window;

    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get("").toAbsolutePath();
        List<String> postEffects = new java.util.ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                // The folder flag is spelled --game-dir here, while the game's own option is
                // --gameDir. The game also lets unknown options through, where this loop throws.
                case "--game-dir" -> gameDir = Paths.get(args[++i]).toAbsolutePath();
                case "--mods" -> i++; // read by the mod list, as the launcher found them
                // whoever sets the mod's public switches, as a config screen or another mod would
                case "--pass-timers" -> PassTimers.enabled = true;
                case "--no-prepass-tuner" -> DepthPrepassTuner.auto = false;
                case "--no-depth-prepass" -> IrisChunkProgramOverrides.depthPrepass = false;
                case "--prepass-skip-bands" -> IrisChunkProgramOverrides.prepassSkipBands = true;
                case "--no-fast-entity-vertices" -> ExtendedVertexLayout.fastEntityVertices = false;
                case "--post-effect" -> postEffects.add(args[++i]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Files.createDirectories(gameDir.resolve("config"));
        Files.createDirectories(gameDir.resolve("shaderpacks"));
        FMLPaths.setup(gameDir);
        String modId = readModsToml();

        openWindow();
        minecraft = new Minecraft(gameDir);
        RenderCommands.register(minecraft);
        EndCommands.register();
        constructMod(modId);
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(keys);
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(setup);
        setup.runEnqueuedWork();
        postEffects.forEach(PostEffects::register);
        minecraft.m_91152_(new TitleScreen());
        System.out.println("[game] started; " + keys.registered().size() + " key mappings registered");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (words[0].equals("quit")) {
                break;
            }
            Consumer<String[]> command = COMMANDS.get(words[0]);
            if (command == null) {
                System.out.println("[game] unknown command: " + words[0]);
                continue;
            }
            try {
                command.accept(words);
            } catch (RuntimeException exception) {
                System.out.println("[game] command failed: " + exception);
            }
        }
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
        System.out.flush();
        System.exit(0);
    }

    /** Registers a typed command; the words after its name are handed to it. */
    public static void command(String name, Consumer<String[]> action) {
        COMMANDS.put(name, action);
    }

    static {
        command("screen", words -> printScreen());
        command("key", words -> {
            if (minecraft.f_91080_ != null) {
                System.out.println("[game] a screen is open: the key goes to " + minecraft.f_91080_.getClass().getSimpleName());
            } else if (!KeyMapping.click(rest(words, 1))) {
                System.out.println("[game] no key mapping for " + rest(words, 1));
            }
            minecraft.tick();
        });
        command("click", words -> button(rest(words, 1)).m_5691_());
        command("rclick", words -> {
            Button target = button(rest(words, 1));
            minecraft.f_91080_.m_6375_(target.m_252754_() + target.m_5711_() / 2.0, target.m_252907_() + target.m_93694_() / 2.0, 1);
        });
        command("esc", words -> {
            if (minecraft.f_91080_ != null && minecraft.f_91080_.m_6913_()) {
                minecraft.f_91080_.m_7379_();
            }
        });
        command("tick", words -> {
            int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < count; i++) {
                minecraft.tick();
            }
        });
        command("frames", words -> frames(Integer.parseInt(words[1]), Double.parseDouble(words[2])));
        command("join", words -> {
            if (words[1].equals("world")) {
                minecraft.joinWorld(words[2], words[3]);
            } else {
                minecraft.joinServer(words[2], words[3]);
            }
        });
        command("leave", words -> minecraft.leave());
        // a player creating or deleting a file in the game folder, such as a mod's flag file
        command("touch", words -> {
            try {
                Files.createDirectories(Paths.get(words[1]).toAbsolutePath().getParent());
                Files.writeString(Paths.get(words[1]), "");
            } catch (IOException exception) {
                throw new java.io.UncheckedIOException(exception);
            }
        });
        command("rm", words -> Paths.get(words[1]).toFile().delete());
        command("clipboard", words -> System.out.println("[clipboard]\n" + minecraft.f_91068_.m_90876_()));
        command("options", words -> {
            for (OptionInstance<?> option : minecraft.f_91066_.all()) {
                System.out.println("[option] " + option.getName() + " = " + option.m_231551_());
            }
        });
        command("chat", words -> {
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.messages().forEach(System.out::println);
            }
        });
    }

    public static String rest(String[] words, int from) {
        return String.join(" ", List.of(words).subList(from, words.length));
    }

    /** The current screen's button whose label is the text, or else the first that starts with it. */
    public static Button button(String label) {
        Screen screen = minecraft.f_91080_;
        List<Button> widgets = screen == null ? List.of() : screen.m_6702_();
        return widgets.stream().filter(b -> b.m_6035_().getString().equals(label)).findFirst()
                .or(() -> widgets.stream().filter(b -> b.m_6035_().getString().startsWith(label)).findFirst())
                .orElseThrow(() -> new IllegalArgumentException("no button \"" + label + "\" on this screen"));
    }

    private static void printScreen() {
        Screen screen = minecraft.f_91080_;
        if (screen == null) {
            System.out.println("[screen] none (in game)");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0.0F);
        System.out.println("[screen] " + screen.m_96636_().getString() + " (" + screen.getClass().getSimpleName() + ")");
        for (String text : graphics.drawn()) {
            System.out.println("  " + text);
        }
    }

    /** Real-time frames at a rate, with the game's 20 ticks a second running between them. */
    private static void frames(int fps, double seconds) {
        long start = System.nanoTime();
        long frameCount = Math.round(fps * seconds);
        long ticks = 0;
        for (long frame = 0; frame < frameCount; frame++) {
            long due = start + Math.round(frame * 1_000_000_000D / fps);
            LockSupport.parkNanos(due - System.nanoTime());
            for (long tickDue = (System.nanoTime() - start) / 50_000_000L; ticks < tickDue; ticks++) {
                minecraft.tick();
            }
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            minecraft.renderGui();
            endFrame();
        }
        System.out.printf("[game] rendered %d frames in %.1f s%n", frameCount, (System.nanoTime() - start) / 1e9);
    }

    /** The end of a frame: the window's events and buffer swap. */
    static void endFrame() {
        GLFW.glfwPollEvents();
        GLFW.glfwSwapBuffers(window);
    }

    private static void openWindow() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there a display?)");
        }
        // The window is created hidden, where the game shows its window. Swap interval 0 also
        // turns vertical sync off, whatever the options say.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2, "Minecraft 1.20.1", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("GLFW could not create the game window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GLFW.glfwSwapInterval(0);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
    }

    /** Forge's part: the mod's id and version from its mods.toml join the mod list. */
    private static String readModsToml() throws IOException {
        // Reads only the first META-INF/mods.toml the class loader finds, and only its first modId
        // and first version at a line start, while Forge reads one per mod file.
        try (InputStream stream = Main.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            String toml = new String(stream.readAllBytes());
            Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            Matcher version = Pattern.compile("(?m)^version\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            id.find();
            version.find();
            ModList.get().add(id.group(1), version.group(1));
            return id.group(1);
        }
    }

    /** Forge's part: finds the class marked {@code @Mod(modId)} on the class path and constructs it. */
    private static void constructMod(String modId) throws Exception {
        String[] found = new String[1];
        // Only directories on the class path are walked and jar entries are skipped, whereas Forge
        // also finds the @Mod class inside mod jars.
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                            this.name = name;
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (!descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                                return null;
                            }
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String key, Object value) {
                                    if (key.equals("value") && modId.equals(value)) {
                                        found[0] = name.replace('/', '.');
                                    }
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
        if (found[0] == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        }
        Class.forName(found[0], true, Thread.currentThread().getContextClassLoader()).getConstructor().newInstance();
    }
}
