/*
 * Holds the mod's shared state: the config read from the config directory, one pipeline manager,
 * and the error from the latest pack load. reload re-reads the config, destroys the current
 * pipeline and clears the stored error, then builds a pipeline for the selected pack inside the
 * shaderpacks folder. A failed build is stored, logged, passed to the recovery manager and
 * rethrown as an IOException. loadConfig must run before reload or toggleShaders, since both use
 * irisConfig without a null check.
 */
package net.irisshaders.iris;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.irisshaders.iris.config.IrisConfig;
import net.irisshaders.iris.ocd.OcdRecoveryManager;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/** Core of the mod: the config, the shader pack directory and the pipeline's life cycle. */
public class Iris {
	public static final String MODID = "ocdshaders";
	public static final Logger logger = LogManager.getLogger("OCD Shaders");

	/**
	 * Null until loadConfig runs.
	 */
	private static IrisConfig irisConfig;
	private static final PipelineManager pipelineManager = new PipelineManager();
	/**
	 * Error of the last failed pack load; reload clears it before each attempt, so it is null
	 * after a success or when no pack is in use.
	 */
	private static Exception storedError;

	private Iris() {
	}

	public static void loadConfig() {
		irisConfig = new IrisConfig(FMLPaths.CONFIGDIR.get().resolve(MODID + ".properties"));
		try {
			irisConfig.initialize();
		} catch (IOException exception) {
			// irisConfig is still assigned here, so later calls see its defaults rather than a
			// null config.
			logger.error("Failed to load the shader config; defaults are used.", exception);
		}
	}

	/** Loads the selected pack once the game's renderer is up; a failure is stored and offered for recovery. */
	public static void loadInitialPack() {
		try {
			reload();
		} catch (IOException ignored) {
			// already stored and reported by reload
		}
	}

	public static void reload() throws IOException {
		// If re-reading the config throws, the old pipeline is not yet destroyed and storedError
		// keeps its old value.
		irisConfig.initialize();
		pipelineManager.destroyPipeline();
		storedError = null;
		Optional<String> pack = irisConfig.getShaderPackName();
		// Shaders off or a blank pack name: the old pipeline is already gone, so the game runs
		// without a pack and no recovery hooks fire.
		if (!irisConfig.areShadersEnabled() || pack.isEmpty()) {
			logger.info("No shader pack is in use.");
			return;
		}

		// Each begin is followed by exactly one of failShaderLoad or completeShaderLoad below.
		OcdRecoveryManager.beginShaderLoad(pack.get());
		try {
			pipelineManager.preparePipeline(getShaderpacksDirectory().resolve(pack.get()));
		} catch (IOException | RuntimeException exception) {
			storedError = exception;
			logger.error("Failed to load shader pack " + pack.get() + ": " + exception.getMessage());
			OcdRecoveryManager.failShaderLoad(pack.get(), exception);
			throw exception instanceof IOException io ? io : new IOException(exception.getMessage(), exception);
		}
		OcdRecoveryManager.completeShaderLoad(pack.get());
		logger.info("Loaded shader pack " + pack.get());
	}

	public static void toggleShaders(Minecraft minecraft, boolean enabled) throws IOException {
		irisConfig.setShadersEnabled(enabled);
		// The setting is saved before reloading, so the choice is kept even when the pack then
		// fails to load.
		irisConfig.save();
		reload();
	}

	public static IrisConfig getIrisConfig() {
		return irisConfig;
	}

	public static PipelineManager getPipelineManager() {
		return pipelineManager;
	}

	public static Optional<Exception> getStoredError() {
		return Optional.ofNullable(storedError);
	}

	public static Path getShaderpacksDirectory() {
		return FMLPaths.GAMEDIR.get().resolve("shaderpacks");
	}

	public static String getVersion() {
		// Falls back to "unknown" when no mod container has this MODID.
		return ModList.get().getModContainerById(MODID)
			.map(container -> container.getModInfo().getVersion().toString()).orElse("unknown");
	}
}
