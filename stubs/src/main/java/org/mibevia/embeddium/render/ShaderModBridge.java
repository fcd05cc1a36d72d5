// Stand-in for the chunk renderer's ShaderModBridge: asks the shaders mod's API whether a pack pipeline is live.
package org.mibevia.embeddium.render;

import org.meldarix.celeritas.api.v0.CeleritasShadersApi;

public class ShaderModBridge {
    public static boolean areShadersEnabled() {
        return CeleritasShadersApi.getInstance().isShaderPackInUse();
    }
}
