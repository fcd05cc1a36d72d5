// Stand-in for Forge's FMLPaths: the game folder and its config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    /**
     * Forge also defines MODSDIR and FMLCONFIG; only two here.
     */
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDirectory = Paths.get("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setup(Path gameDir) {
        gameDirectory = gameDir.toAbsolutePath();
    }

    public Path get() {
        return relative.isEmpty() ? gameDirectory : gameDirectory.resolve(relative);
    }
}
