/*
 * Adds a setter for Minecraft's mainRenderTarget, used by casting a Minecraft instance to this
 * interface.
 */
package net.irisshaders.iris.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Allows replacing Minecraft's final main render target field directly.
 */
@Mixin(value = Minecraft.class)
public interface MinecraftAccessor {
    @Mutable
    @Accessor("mainRenderTarget")
    void iris$setMainRenderTarget(RenderTarget mainRenderTarget);
}
