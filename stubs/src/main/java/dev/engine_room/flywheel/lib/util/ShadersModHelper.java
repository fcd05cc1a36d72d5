// Stand-in for Flywheel 1.x's ShadersModHelper: asks the shaders mod's API whether a pack is in use.
package dev.engine_room.flywheel.lib.util;

import org.meldarix.celeritas.api.v0.CeleritasShadersApi;

public class ShadersModHelper {
    public static boolean isShaderPackInUse() {
        return CeleritasShadersApi.getInstance().isShaderPackInUse();
    }
}
