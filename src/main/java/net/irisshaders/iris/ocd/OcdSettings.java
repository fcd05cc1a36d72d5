/*
 * Holds the suite's persisted options as one lazily created singleton that Gson reads from and
 * writes to ocdshaders-suite.json in the config directory. get loads the file on first use,
 * falling back to defaults that are saved at once, and every call restores null collections and
 * any missing default profiles. Helpers such as toggleFavorite, markRecent and
 * captureCurrentIntoProfile change a field and then save the whole object; code that writes the
 * public fields directly must call save itself. Profiles are looked up by name, and an unknown
 * active profile falls back to Balanced.
 */
package net.irisshaders.iris.ocd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.irisshaders.iris.Iris;
import net.minecraftforge.fml.loading.FMLPaths;

public final class OcdSettings {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("ocdshaders-suite.json");
    /**
     * Created on the first get and reused for the rest of the process.
     */
    private static OcdSettings INSTANCE;

    public boolean adaptiveFps = true;
    public int targetFps = 60;
    public boolean reducedMotion = false;
    public boolean autoWorldProfiles = true;
    public boolean showCompatibilityWarnings = true;
    public String selectedPreset = OcdPreset.BALANCED.name();
    public String activeProfile = "Balanced";
    public String packSortMode = "FAVORITES";
    public String lastGoodShaderPack = "";
    public String lastFailedShaderPack = "";
    public String lastFailure = "";
    public boolean recoveryNoticePending = false;
    /**
     * Insertion-ordered, so favorites are saved in the order they were added.
     */
    public Set<String> favorites = new LinkedHashSet<>();
    /**
     * Most recent first, capped at 12 entries by markRecent.
     */
    public List<String> recentPacks = new ArrayList<>();
    public Map<String, String> worldProfiles = new LinkedHashMap<>();
    public Map<String, OcdProfile> profiles = new LinkedHashMap<>();

    /**
     * Gson uses this no-arg constructor, so fields absent from the JSON keep their initial values
     * and the default profiles exist before the loaded map replaces them.
     */
    private OcdSettings() {
        ensureDefaultProfiles();
    }

    public static synchronized OcdSettings get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        // Runs on every call, not only after loading, because the JSON can set collections to null
        // or omit default profiles; putIfAbsent leaves edited profiles alone.
        INSTANCE.ensureDefaultProfiles();
        return INSTANCE;
    }

    private static OcdSettings load() {
        if (Files.exists(CONFIG_PATH)) {
            try (var reader = Files.newBufferedReader(CONFIG_PATH)) {
                // fromJson returns null for an empty file; that case, like a parse error, falls
                // through to defaults, which are then saved over the file.
                OcdSettings loaded = GSON.fromJson(reader, OcdSettings.class);
                if (loaded != null) {
                    return loaded;
                }
            } catch (Exception exception) {
                Iris.logger.error("Could not read OCD feature settings; defaults will be used.", exception);
            }
        }

        OcdSettings settings = new OcdSettings();
        settings.save();
        return settings;
    }

    public synchronized void save() {
        try {
            // Writes the whole object on each call; an I/O failure is only logged.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (var writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException exception) {
            Iris.logger.error("Could not save OCD feature settings.", exception);
        }
    }

    public OcdPreset getPreset() {
        return OcdPreset.safeValueOf(selectedPreset);
    }

    public void setPreset(OcdPreset preset) {
        this.selectedPreset = preset.name();
        save();
    }

    public void toggleFavorite(String packName) {
        if (packName == null || packName.isEmpty()) {
            return;
        }
        // If remove returns false, the pack was not a favorite and is added, so two calls in a row
        // restore the original state.
        if (!favorites.remove(packName)) {
            favorites.add(packName);
        }
        save();
    }

    public boolean isFavorite(String packName) {
        return favorites.contains(packName);
    }

    public void markRecent(String packName) {
        // Null, empty and the "(off)" entry are never recorded.
        if (packName == null || packName.isEmpty() || "(off)".equals(packName)) {
            return;
        }
        // Removing first keeps each name at most once, e.g. marking C in [A, B, C] gives [C, A,
        // B].
        recentPacks.remove(packName);
        recentPacks.add(0, packName);
        // Drops entries from the end, the oldest, until 12 remain.
        while (recentPacks.size() > 12) {
            recentPacks.remove(recentPacks.size() - 1);
        }
        save();
    }

    public int recentIndex(String packName) {
        int index = recentPacks.indexOf(packName);
        // Unlisted packs get Integer.MAX_VALUE, so in an ascending sort they come after every
        // recent pack.
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    public OcdProfile getActiveProfile() {
        // Falls back to Balanced, which ensureDefaultProfiles puts back on every get.
        OcdProfile profile = profiles.get(activeProfile);
        if (profile == null) {
            profile = profiles.get("Balanced");
        }
        return profile;
    }

    public void captureCurrentIntoProfile(String profileName) {
        // Only existing profiles are updated; an unknown name is ignored rather than creating a
        // profile.
        OcdProfile profile = profiles.get(profileName);
        if (profile == null) {
            return;
        }

        profile.preset = selectedPreset;
        // Reads the live Iris config, so the profile stores the pack and the on/off state as of
        // this call; no selected pack is stored as an empty string.
        profile.shaderPack = Iris.getIrisConfig().getShaderPackName().orElse("");
        profile.shadersEnabled = Iris.getIrisConfig().areShadersEnabled();
        profile.adaptiveFps = adaptiveFps;
        profile.targetFps = targetFps;
        save();
    }

    private void ensureDefaultProfiles() {
        if (favorites == null) {
            favorites = new LinkedHashSet<>();
        }
        if (recentPacks == null) {
            recentPacks = new ArrayList<>();
        }
        if (worldProfiles == null) {
            worldProfiles = new LinkedHashMap<>();
        }
        if (profiles == null) {
            profiles = new LinkedHashMap<>();
        }

        // Every default has an empty shader pack and shaders enabled; only the preset, adaptive
        // flag and target FPS differ, e.g. Low-power laptop uses POTATO, adaptive, 45.
        putDefault("Potato", OcdPreset.POTATO, true, 30);
        putDefault("Balanced", OcdPreset.BALANCED, true, 60);
        putDefault("High", OcdPreset.HIGH, false, 75);
        putDefault("Ultra", OcdPreset.ULTRA, false, 90);
        putDefault("Cinematic", OcdPreset.CINEMATIC, false, 30);
        putDefault("Mining", OcdPreset.BALANCED, true, 60);
        putDefault("Building", OcdPreset.HIGH, false, 60);
        putDefault("Exploration", OcdPreset.BALANCED, true, 60);
        putDefault("Screenshots", OcdPreset.CINEMATIC, false, 30);
        putDefault("Nether", OcdPreset.BALANCED, true, 60);
        putDefault("Low-power laptop", OcdPreset.POTATO, true, 45);
        putDefault("Streaming", OcdPreset.BALANCED, true, 60);
    }

    private void putDefault(String name, OcdPreset preset, boolean adaptive, int target) {
        // putIfAbsent keeps any saved profile with the same name, so defaults never overwrite user
        // changes.
        profiles.putIfAbsent(name, new OcdProfile(name, preset, "", true, adaptive, target));
    }
}
