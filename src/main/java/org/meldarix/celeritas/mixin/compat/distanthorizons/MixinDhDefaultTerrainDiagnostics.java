/*
 * Forwards state from the default Distant Horizons terrain shader to DhRenderDiagnostics. After
 * the program fills its uniforms, the render parameters are passed on. After it binds a vertex
 * buffer, that buffer id is passed on. Both hooks run at RETURN, so they see the state the target
 * method has just set.
 */
package org.meldarix.celeritas.mixin.compat.distanthorizons;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.meldarix.celeritas.impl.compat.distanthorizons.DhRenderDiagnostics;

@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram", remap = false)
public abstract class MixinDhDefaultTerrainDiagnostics {
    @Inject(method = "fillUniformData", at = @At("RETURN"), remap = false)
    private void pintonium$observeDefaultUniforms(DhApiRenderParam renderParams, CallbackInfo ci) {
        DhRenderDiagnostics.afterUniforms(renderParams);
    }

    @Inject(method = "bindVertexBuffer", at = @At("RETURN"), remap = false)
    private void pintonium$observeDefaultVertexBuffer(int vboId, CallbackInfo ci) {
        DhRenderDiagnostics.afterVertexBuffer(vboId);
    }
}
