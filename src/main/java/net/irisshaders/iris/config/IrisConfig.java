/*
 * Keeps three settings in a Java properties file: the pack name and the enable flag as fields, and
 * the shadow distance stored directly in IrisVideoSettings. initialize reads the file, or creates
 * it from the current values on first use, and save writes all three.
 */
package net.irisshaders.iris.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import net.irisshaders.iris.gui.option.IrisVideoSettings;

/** The shader settings file: selected pack, whether shaders are on, and the shadow distance. */
public class IrisConfig {
	private final Path propertiesPath;
	/**
	 * An empty name means no pack; getShaderPackName turns empty and blank names into an empty
	 * Optional.
	 */
	private String shaderPackName = "";
	private boolean enableShaders = true;

	public IrisConfig(Path propertiesPath) {
		this.propertiesPath = propertiesPath;
	}

	/** Reads the file, writing it with the defaults when it does not exist yet. */
	public void initialize() throws IOException {
		if (!Files.exists(propertiesPath)) {
			// On first use the file is written with an empty pack, shaders on and the current
			// shadow distance.
			save();
			return;
		}
		Properties properties = new Properties();
		try (InputStream input = Files.newInputStream(propertiesPath)) {
			properties.load(input);
		}
		shaderPackName = properties.getProperty("shaderPack", "");
		// Any value other than exactly "false" turns shaders on, including a missing key, "FALSE"
		// or "no".
		enableShaders = !"false".equals(properties.getProperty("enableShaders"));
		try {
			// A missing key passes the current distance back in as the default; a non-numeric
			// value such as "far" throws and is ignored, while any integer is taken as it is.
			IrisVideoSettings.shadowDistance = Integer.parseInt(properties.getProperty("shadowDistance",
				String.valueOf(IrisVideoSettings.shadowDistance)));
		} catch (NumberFormatException ignored) {
			// keep the current distance
		}
	}

	public Optional<String> getShaderPackName() {
		return shaderPackName == null || shaderPackName.isBlank() ? Optional.empty() : Optional.of(shaderPackName);
	}

	public void setShaderPackName(String name) {
		this.shaderPackName = name == null ? "" : name;
	}

	public boolean areShadersEnabled() {
		return enableShaders;
	}

	public void setShadersEnabled(boolean enabled) {
		this.enableShaders = enabled;
	}

	public void save() throws IOException {
		Properties properties = new Properties();
		properties.setProperty("shaderPack", shaderPackName);
		properties.setProperty("enableShaders", String.valueOf(enableShaders));
		properties.setProperty("shadowDistance", String.valueOf(IrisVideoSettings.shadowDistance));
		// Creates the config directory when it is missing, so the first save can write the file.
		Files.createDirectories(propertiesPath.getParent());
		try (OutputStream output = Files.newOutputStream(propertiesPath)) {
			properties.store(output, "OCD Shaders configuration");
		}
	}
}
