/*
 * Reports whether forward-depth mode is on, which is true while a flag file exists under config.
 * The result is cached in static fields, so frequent per-frame calls touch the file system at most
 * twice a second.
 */
package org.meldarix.celeritas.impl.compat.distanthorizons;

import java.nio.file.Files;
import java.nio.file.Path;

public final class DhDepthMode {
    private static final Path FLAG = Path.of("config", "pintonium-dh-forward-depth.flag");
    private static long nextCheck;
    private static boolean forward;

    private DhDepthMode() {}

    public static boolean useForwardDepth() {
        long now = System.nanoTime();
        // The flag file is checked at most every half second
        if (now >= nextCheck) {
            nextCheck = now + 500_000_000L;
            // Only a regular file counts, so a directory with that name leaves the mode off.
            forward = Files.isRegularFile(FLAG);
        }
        return forward;
    }
}
