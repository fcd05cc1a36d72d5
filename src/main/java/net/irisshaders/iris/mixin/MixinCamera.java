package net.irisshaders.iris.mixin;

import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public class MixinCamera {
    /**
     * Skips camera setup while an explicit foreign render is active, so the camera keeps the
     * state it had when that render started.
     */
    @Inject(method = "setup", at = @At("HEAD"), cancellable = true)
    private void iris$skipSetupDuringExplicitForeignRender(BlockGetter level, Entity entity, boolean detached,
            boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        if (CapturedRenderingState.INSTANCE.isExplicitForeignRenderActive()) {
            ci.cancel();
        }
    }
}
