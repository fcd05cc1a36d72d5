/*
 * Registers Pintonium's shader state with DhShaderAccessor at the start of DH's mod-compatibility
 * setup. It passes this mixin's class loader and three callbacks: whether a shader pack is in use,
 * whether the shadow pass is rendering, and a lookup from a framebuffer to its depth texture id. A
 * successful registration is logged, and a reflective failure ends the setup with an
 * IllegalStateException.
 */
package org.meldarix.celeritas.mixin.compat.distanthorizons;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.meldarix.celeritas.api.v0.CeleritasShadersApi;
import org.meldarix.celeritas.impl.compat.distanthorizons.DhShaderAccessor;
import org.meldarix.celeritas.interfaces.IRenderTargetExt;

/** Connects DH's shader hooks to the shader pipeline when DH initializes its mod compatibility. */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.forge112.ForgeMain", remap = false)
public abstract class MixinDhForgeMainShaderCompat {
    @Inject(method = "initializeModCompat", at = @At("HEAD"), remap = false)
    private void pintonium$connectShaderLoader(CallbackInfo ci) {
        try {
            // The depth lookup returns -1 for any framebuffer that does not implement
            // IRenderTargetExt.
            boolean connected = DhShaderAccessor.register(
                    getClass().getClassLoader(),
                    () -> CeleritasShadersApi.getInstance().isShaderPackInUse(),
                    () -> CeleritasShadersApi.getInstance().isRenderingShadowPass(),
                    framebuffer -> framebuffer instanceof IRenderTargetExt target
                            ? target.getIris$depthTextureId()
                            : -1);
            // A false result from register is not logged and not treated as an error.
            if (connected) {
                LogManager.getLogger("Pintonium-DH")
                        .info("Connected Distant Horizons to Pintonium's shader pipeline.");
            }
        } catch (ReflectiveOperationException exception) {
            // The failure is rethrown unchecked with its cause attached, so it propagates out of
            // initializeModCompat.
            throw new IllegalStateException("Unable to connect Distant Horizons to Pintonium's shader pipeline.", exception);
        }
    }
}
