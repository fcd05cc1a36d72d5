package org.meldarix.celeritas.api.v0;

import net.irisshaders.iris.apiimpl.CeleritasShadersApiImpl;

/** What other mods may ask the shader pipeline. */
public interface CeleritasShadersApi {
    static CeleritasShadersApi getInstance() {
        return CeleritasShadersApiImpl.INSTANCE;
    }

    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();
}
