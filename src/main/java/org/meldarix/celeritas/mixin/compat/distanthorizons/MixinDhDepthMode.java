/*
 * Overrides the depth direction that Distant Horizons' OpenGL render API reports, and consults
 * DhDepthMode on every call.
 */
package org.meldarix.celeritas.mixin.compat.distanthorizons;

import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.meldarix.celeritas.impl.compat.distanthorizons.DhDepthMode;

/** Forces DH's GL render API to report forward Z depth when {@link DhDepthMode} asks for it. */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.common.render.openGl.GlDhRenderApiDefinition", remap = false)
public abstract class MixinDhDepthMode {
    /**
     * Injected at HEAD and marked cancellable, so setting a return value skips the original method
     * entirely.
     */
    @Inject(method = "getDepthDirection", at = @At("HEAD"), cancellable = true, remap = false)
    private void pintonium$selectDiagnosticDepth(
            CallbackInfoReturnable<EDhApiDepthDirection> cir) {
        // When forward depth is not requested, nothing is set and DH's own answer is returned.
        if (DhDepthMode.useForwardDepth()) {
            cir.setReturnValue(EDhApiDepthDirection.FORWARD_Z);
        }
    }
}
