// Stand-in for Forge's FMLLoader: the game and loader versions.
package net.minecraftforge.fml.loading;

public class FMLLoader {
    public record VersionInfo(String mcVersion, String forgeVersion) {
    }

    public static VersionInfo versionInfo() {
        return new VersionInfo("1.20.1", "47.3.0");
    }
}
