/*
 * Wraps both of DH ClientApi's fade render methods so that each original body runs inside
 * DhFadeAlphaFix.run.
 */
package org.meldarix.celeritas.mixin.compat.distanthorizons;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.meldarix.celeritas.impl.compat.distanthorizons.DhFadeAlphaFix;

/** Runs DH's opaque and transparent fade passes inside {@link DhFadeAlphaFix}. */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.api.internal.ClientApi", remap = false)
public abstract class MixinDhVanillaFadeAlpha {
    /**
     * One wrapper serves both targets; original.call() invokes whichever method was wrapped, and
     * its Void result is discarded.
     */
    @WrapMethod(method = {"renderFadeOpaque", "renderFadeTransparent"}, remap = false)
    private void pintonium$allowZeroAlphaFadeWrites(Operation<Void> original) {
        DhFadeAlphaFix.run(() -> original.call());
    }
}
