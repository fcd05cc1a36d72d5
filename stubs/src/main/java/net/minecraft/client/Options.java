// Stand-in for Minecraft 1.20.1's Options: keeps the video options used, in options.txt of the game folder.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

public class Options {
    private final Path file;
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>("simulationDistance", 12);
    private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>("entityDistanceScaling", 1.0D);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>("graphicsMode", GraphicsStatus.FANCY);

    public Options(Path gameDirectory) {
        this.file = gameDirectory.resolve("options.txt");
        if (Files.exists(file)) {
            Properties properties = new Properties();
            try (var reader = Files.newBufferedReader(file)) {
                properties.load(reader);
                renderDistance.m_231514_(Integer.parseInt(properties.getProperty("renderDistance", "12")));
                simulationDistance.m_231514_(Integer.parseInt(properties.getProperty("simulationDistance", "12")));
                entityDistanceScaling.m_231514_(Double.parseDouble(properties.getProperty("entityDistanceScaling", "1.0")));
                graphicsMode.m_231514_(GraphicsStatus.valueOf(properties.getProperty("graphicsMode", "FANCY")));
            } catch (IOException | IllegalArgumentException exception) {
                System.out.println("[options] could not read options.txt: " + exception);
            }
        }
    }

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public OptionInstance<Integer> m_232001_() {
        return simulationDistance;
    }

    public OptionInstance<Double> m_232018_() {
        return entityDistanceScaling;
    }

    public OptionInstance<GraphicsStatus> m_232060_() {
        return graphicsMode;
    }

    public List<OptionInstance<?>> all() {
        return List.of(renderDistance, simulationDistance, entityDistanceScaling, graphicsMode);
    }

    /**
     * Saves only these four options, each as name:value through toString, so the graphics mode is
     * written by its name. The game saves every option and stores the graphics mode as a number.
     */
    public void m_92169_() {
        StringBuilder text = new StringBuilder();
        for (OptionInstance<?> option : all()) {
            text.append(option.getName()).append(':').append(option.m_231551_()).append('\n');
        }
        try {
            Files.writeString(file, text);
        } catch (IOException exception) {
            System.out.println("[options] could not save options.txt: " + exception);
        }
    }
}
