package net.irisshaders.iris.compat.vista.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.irisshaders.iris.mixin.MinecraftAccessor;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes Vista's portal render ({@code VistaLevelRenderer.renderLevel}) through the game's full
 * level render instead, with the main render target temporarily pointed at Vista's target.
 */
@Pseudo
@Mixin(targets = {"net/mehvahdjukaar/vista/client/renderer/VistaLevelRenderer"})
public class MixinVistaFullRenderParity {
    @Redirect(method = "render", remap = false, require = 0, at = @At(value = "INVOKE",
            target = "Lnet/mehvahdjukaar/vista/client/renderer/VistaLevelRenderer;renderLevel(Lnet/minecraft/client/Minecraft;Lcom/mojang/blaze3d/pipeline/RenderTarget;Lnet/minecraft/client/Camera;F)V"))
    private static void iris$renderThroughRealPipeline(Minecraft mc, RenderTarget target, Camera camera, float frameTime) {
        // The full level render updates these, so they are restored once the portal render is done.
        HitResult savedHitResult = mc.f_91077_;
        Entity savedCrosshairPickEntity = mc.f_91076_;
        RenderTarget originalMainTarget = mc.m_91385_();

        CapturedRenderingState.INSTANCE.pushExplicitForeignRender();
        ((MinecraftAccessor) mc).iris$setMainRenderTarget(target);
        try {
            mc.f_91063_.m_109089_(frameTime, Util.m_137569_(), new PoseStack());
        } finally {
            ((MinecraftAccessor) mc).iris$setMainRenderTarget(originalMainTarget);
            CapturedRenderingState.INSTANCE.popExplicitForeignRender();
            mc.f_91077_ = savedHitResult;
            mc.f_91076_ = savedCrosshairPickEntity;
        }
    }
}
