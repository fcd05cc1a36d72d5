// Stand-in for the game launcher (Forge's mod launcher): boots the real Mixin runtime and starts the game stand-in.
package launcher;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        // Forge knows the installed mods before any game class loads; config plugins ask for them.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mods")) {
                System.setProperty("fml.mods", args[i + 1]);
            }
        }
        MixinBootstrap.init();
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);

        TransformingClassLoader loader = new TransformingClassLoader(Launcher.class.getClassLoader(),
                LaunchService.instance().internal(IMixinTransformerFactory.class).createTransformer());
        LaunchService.instance().loader = loader;
        MixinExtrasBootstrap.init();

        Thread.currentThread().setContextClassLoader(loader);
        Class<?> main = Class.forName("net.minecraft.client.main.Main", true, loader);
        main.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Every {@code *.mixins.json} at the root of a class path folder, as the mod jars would list them. */
    private static String[] mixinConfigs() throws IOException {
        Stream.Builder<String> configs = Stream.builder();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.list(root)) {
                    files.map(path -> path.getFileName().toString()).filter(name -> name.endsWith(".mixins.json")).sorted().forEach(configs);
                }
            }
        }
        return configs.build().toArray(String[]::new);
    }
}
