/*
 * Guards shader loads with a lock file so that a load which never finishes turns shaders off on
 * the next start. beginShaderLoad writes a properties lock. completeShaderLoad deletes it and
 * records the pack as the last good one. failShaderLoad keeps the lock, adds the failure text to
 * it and also writes a plain-text report. At startup, applyStartupRecovery treats any leftover
 * lock as a failed load: it copies the lock's pack and reason into OcdSettings, disables shaders
 * in the Iris config and sets a flag that, with the saved notice, drives shouldShowRecoveryScreen.
 */
package net.irisshaders.iris.ocd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Properties;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.config.IrisConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Safe-mode marker for shader loads. If a shader load does not complete, the next startup
 * disables shaders and offers a recovery screen.
 */
public final class OcdRecoveryManager {
    /**
     * All files live in an ocdshaders folder under the Forge config directory, which is created
     * before each write.
     */
    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("ocdshaders");
    /**
     * The presence of this file alone means a load started and did not complete; its pack and
     * failure properties only refine the recovery message.
     */
    private static final Path LOAD_LOCK = DIRECTORY.resolve("shader-load.lock");
    private static final Path FAILURE_REPORT = DIRECTORY.resolve("last-shader-failure.txt");
    /**
     * Set only by applyStartupRecovery in this process, so recovery is reported even if the saved
     * notice changes later; cleared by clearRecoveryNotice.
     */
    private static boolean startupRecoveryTriggered;
    /**
     * True between a successful marker write and completion or clearing; it lets
     * completeShaderLoad proceed even when the lock file is already gone.
     */
    private static boolean attemptActive;

    private OcdRecoveryManager() {
    }

    public static void applyStartupRecovery(IrisConfig config) {
        if (!Files.exists(LOAD_LOCK)) {
            return;
        }

        Properties lock = readLock();
        OcdSettings settings = OcdSettings.get();
        // Values stored in the lock take priority; the config's current pack name and a generic
        // message are only fallbacks, used when the lock was unreadable because readLock then
        // returns empty properties.
        settings.lastFailedShaderPack = lock.getProperty("pack", config.getShaderPackName().orElse("Unknown"));
        settings.lastFailure = lock.getProperty("failure", "Minecraft stopped while the shader pipeline was loading.");
        settings.recoveryNoticePending = true;
        settings.save();
        // Shaders are disabled in memory even if the config save below fails, so this session
        // still starts without them.
        config.setShadersEnabled(false);

        try {
            config.save();
        } catch (IOException exception) {
            Iris.logger.error("OCD safe mode could not save the disabled-shader setting.", exception);
        }

        // The lock file is left in place, so restarting without clearRecoveryNotice triggers
        // recovery again.
        startupRecoveryTriggered = true;
        Iris.logger.warn("OCD safe mode disabled shaders because the previous shader load did not complete.");
    }

    public static synchronized void beginShaderLoad(String packName) {
        // No marker is written for a null or empty pack name, so such loads can never trigger
        // recovery.
        if (packName == null || packName.isEmpty()) {
            return;
        }

        try {
            Files.createDirectories(DIRECTORY);
            Properties properties = new Properties();
            properties.setProperty("pack", packName);
            properties.setProperty("started", Instant.now().toString());
            properties.setProperty("failure", "Shader load did not reach its completion marker.");
            // newOutputStream truncates any older lock, replacing a previous failure's text with
            // the fresh start marker.
            try (OutputStream output = Files.newOutputStream(LOAD_LOCK)) {
                properties.store(output, "OCD Shaders safe-load marker");
            }
            // Set only after the write succeeds; if the marker could not be written, this load
            // leaves no trace for the next startup.
            attemptActive = true;
        } catch (IOException exception) {
            Iris.logger.error("Could not create the OCD shader recovery marker.", exception);
        }
    }

    public static synchronized void completeShaderLoad(String packName) {
        // Returns without touching settings when no attempt is known, so lastGoodShaderPack stays
        // unchanged.
        if (!attemptActive && !Files.exists(LOAD_LOCK)) {
            return;
        }

        try {
            Files.deleteIfExists(LOAD_LOCK);
        } catch (IOException exception) {
            Iris.logger.warn("Could not remove the OCD shader recovery marker.", exception);
        }
        attemptActive = false;

        OcdSettings settings = OcdSettings.get();
        // A null name becomes an empty string, which markRecent ignores.
        settings.lastGoodShaderPack = packName == null ? "" : packName;
        settings.lastFailedShaderPack = "";
        settings.lastFailure = "";
        settings.recoveryNoticePending = false;
        settings.markRecent(packName);
        settings.save();
    }

    /**
     * Not guarded by attemptActive: it always records the failure in settings and rewrites the
     * lock, so the next startup recovers even if this process keeps running.
     */
    public static synchronized void failShaderLoad(String packName, Throwable throwable) {
        OcdSettings settings = OcdSettings.get();
        settings.lastFailedShaderPack = packName == null ? "Unknown" : packName;
        settings.lastFailure = throwable == null ? "Shader pack failed to load." : throwable.toString();
        settings.recoveryNoticePending = true;
        settings.save();

        try {
            Files.createDirectories(DIRECTORY);
            // Starting from the existing lock keeps its started timestamp while pack and failure
            // are overwritten; without a lock, a new one is written with no start time.
            Properties properties = readLock();
            properties.setProperty("pack", settings.lastFailedShaderPack);
            properties.setProperty("failure", settings.lastFailure);
            try (OutputStream output = Files.newOutputStream(LOAD_LOCK)) {
                properties.store(output, "OCD Shaders failed-load marker");
            }
            // Overwritten on each failure, so the report holds only the latest one.
            Files.writeString(FAILURE_REPORT,
                    "OCD Shaders last failed pack: " + settings.lastFailedShaderPack + System.lineSeparator()
                            + "Time: " + Instant.now() + System.lineSeparator()
                            + "Reason: " + settings.lastFailure + System.lineSeparator());
        } catch (IOException exception) {
            Iris.logger.error("Could not persist the OCD shader failure report.", exception);
        }
    }

    /**
     * Dismisses the recovery state: deletes the lock and resets both flags, so
     * shouldShowRecoveryScreen returns false until a new failure.
     */
    public static void clearRecoveryNotice() {
        OcdSettings settings = OcdSettings.get();
        settings.recoveryNoticePending = false;
        settings.save();
        try {
            Files.deleteIfExists(LOAD_LOCK);
        } catch (IOException exception) {
            Iris.logger.warn("Could not clear the OCD shader recovery marker.", exception);
        }
        startupRecoveryTriggered = false;
        attemptActive = false;
    }

    public static boolean shouldShowRecoveryScreen() {
        return startupRecoveryTriggered || OcdSettings.get().recoveryNoticePending;
    }

    public static Path getFailureReport() {
        return FAILURE_REPORT;
    }

    /**
     * Never returns null; a missing or unreadable lock gives empty properties, which callers
     * handle through getProperty defaults.
     */
    private static Properties readLock() {
        Properties properties = new Properties();
        if (!Files.exists(LOAD_LOCK)) {
            return properties;
        }

        try (InputStream input = Files.newInputStream(LOAD_LOCK)) {
            properties.load(input);
        } catch (IOException exception) {
            Iris.logger.warn("Could not read the OCD shader recovery marker.", exception);
        }
        return properties;
    }
}
