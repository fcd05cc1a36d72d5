/*
 * While a RenderSectionManager is being built, replaces the first ChunkVertexType it stores with
 * Iris's extended format when the world settings ask for it. The chunk meshes that manager handles
 * then use that layout.
 */
package net.irisshaders.iris.compat.sodium.mixin.vertex_format;

import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexType;

import net.irisshaders.iris.compat.sodium.impl.vertex_format.IrisModelVertexFormats;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(RenderSectionManager.class)
public class MixinRenderSectionManager {
    @ModifyVariable(method = "<init>", at = @At(value = "STORE"), ordinal = 0, remap = false)
    private ChunkVertexType iris$useExtendedVertexFormat(ChunkVertexType old) {
        // The setting is read only at construction, so a change has no effect until a new manager
        // is created.
        if (WorldRenderingSettings.INSTANCE.shouldUseExtendedVertexFormat()) {
            return IrisModelVertexFormats.MODEL_VERTEX_XHFP;
        }
        return old;
    }
}
