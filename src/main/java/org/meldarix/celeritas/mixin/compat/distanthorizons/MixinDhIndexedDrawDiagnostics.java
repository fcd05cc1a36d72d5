/*
 * Reports each call to Distant Horizons' LWJGL3 glDrawElements wrapper to DhRenderDiagnostics
 * before the draw runs, passing the primitive mode, index count, index type and offset unchanged.
 */
package org.meldarix.celeritas.mixin.compat.distanthorizons;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.meldarix.celeritas.impl.compat.distanthorizons.DhRenderDiagnostics;

@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.lwjgl.lwjgl3.LWJGL3Service", remap = false)
public abstract class MixinDhIndexedDrawDiagnostics {
    /**
     * The full descriptor (IIII)V selects only the four-int overload.
     */
    @Inject(method = "glDrawElements(IIII)V", at = @At("HEAD"), remap = false)
    private void pintonium$observeIndexedDraw(
            int mode,
            int indexCount,
            int indexType,
            int indexOffset,
            CallbackInfo ci) {
        DhRenderDiagnostics.beforeIndexedDraw(mode, indexCount, indexType, indexOffset);
    }
}
