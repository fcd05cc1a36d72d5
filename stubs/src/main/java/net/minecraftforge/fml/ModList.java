// Stand-in for Forge's ModList: the installed mods, set from the start options.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    /** The mods named by the launcher's {@code --mods id=version,...}. */
    private ModList() {
        // Filled from the fml.mods system property, not from discovered mod files as in Forge; an
        // entry without a version gets 1.0.
        for (String mod : System.getProperty("fml.mods", "").split(",")) {
            if (!mod.isBlank()) {
                String[] idVersion = mod.split("=", 2);
                add(idVersion[0].trim(), idVersion.length > 1 ? idVersion[1].trim() : "1.0");
            }
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    public void add(String modId, String version) {
        ArtifactVersion artifactVersion = new DefaultArtifactVersion(version);
        mods.put(modId, new ModContainer(new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return artifactVersion;
            }
        }));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
