// Stand-in for Flywheel 1.x's ShadersModHelper: asks the shaders mod whether a pack is in use.
package dev.engine_room.flywheel.lib.util;

import net.irisshaders.iris.Iris;

public class ShadersModHelper {
    public static boolean isShaderPackInUse() {
        return Iris.getPipelineManager().getPipelineNullable() != null;
    }
}
