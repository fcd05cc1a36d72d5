/*
 * Answers the Celeritas shader API through one shared instance: a pack counts as in use whenever
 * the pipeline manager holds a pipeline, and the shadow pass flag comes from ShadowRenderingState.
 */
package net.irisshaders.iris.apiimpl;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shadows.ShadowRenderingState;

import org.meldarix.celeritas.api.v0.CeleritasShadersApi;

public final class CeleritasShadersApiImpl implements CeleritasShadersApi {
    public static final CeleritasShadersApiImpl INSTANCE = new CeleritasShadersApiImpl();

    private CeleritasShadersApiImpl() {
    }

    @Override
    public boolean isShaderPackInUse() {
        return Iris.getPipelineManager().getPipelineNullable() != null;
    }

    @Override
    public boolean isRenderingShadowPass() {
        return ShadowRenderingState.areShadowsCurrentlyBeingRendered();
    }
}
