// Stand-in for the chunk renderer's ShaderModBridge: asks the shaders mod whether a pack pipeline is live.
package org.mibevia.embeddium.render;

import net.irisshaders.iris.Iris;

public class ShaderModBridge {
    public static boolean areShadersEnabled() {
        return Iris.getPipelineManager().getPipelineNullable() != null;
    }
}
