package org.teamvoided.endnuhuh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.class_1838;

/** The mod's rule for end portal frames, from its one setting in config/endnuhuh.properties. */
public final class EndLogic {
    private static final Path CONFIG = Path.of("config", "endnuhuh.properties");
    private static Boolean disablePortal;

    private EndLogic() {
    }

    /** Whether placing an eye of ender in an end portal frame is refused; asked on the server side only. */
    public static boolean tryDisablePortal(class_1838 context) {
        if (disablePortal == null) {
            disablePortal = loadSetting();
        }
        return disablePortal;
    }

    /** Reads {@code disablePortal}, on by default; an absent file is written with the default. */
    private static boolean loadSetting() {
        Properties properties = new Properties();
        properties.setProperty("disablePortal", "true");
        try {
            if (Files.exists(CONFIG)) {
                try (InputStream input = Files.newInputStream(CONFIG)) {
                    properties.load(input);
                }
            } else {
                Files.createDirectories(CONFIG.getParent());
                try (OutputStream output = Files.newOutputStream(CONFIG)) {
                    properties.store(output, "End Nuh Uh: refuse eyes of ender in end portal frames");
                }
            }
        } catch (IOException exception) {
            System.err.println("[endnuhuh] could not read " + CONFIG + ", using the default: " + exception);
        }
        return Boolean.parseBoolean(properties.getProperty("disablePortal"));
    }
}
