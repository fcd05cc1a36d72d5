/*
 * Adds a direct-write path for BufferBuilder's full vertex(...) call. When the fast entity layout
 * is enabled and the guard checks pass, it writes one 56-byte vertex through the buffer's raw
 * address and cancels the original method. Otherwise the original runs unchanged. Vertex counts
 * are kept through IrisExtendedBufferBuilder, and finishEntityPolygon receives the write offset
 * once each polygon is complete.
 */
package net.irisshaders.iris.mixin.vertices;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferVertexConsumer;
import com.mojang.blaze3d.vertex.DefaultedVertexConsumer;

import java.nio.ByteBuffer;

import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.vertices.ExtendedVertexLayout;
import net.irisshaders.iris.vertices.IrisExtendedBufferBuilder;

import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BufferBuilder.class, priority = 998)
public abstract class MixinBufferBuilder_FastEntityVertex extends DefaultedVertexConsumer implements BufferVertexConsumer {
    @Shadow
    private ByteBuffer f_85648_;
    @Shadow
    private int f_85652_;
    @Shadow
    private int f_85656_;

    /**
     * Clamps to [-1, 1], scales by 127 and keeps the low byte in two's complement. For example, -1
     * gives -127, which is 0x81, and 0.5 gives 63, which is 0x3F.
     */
    @Unique
    private static int iris$normalByte(float value) {
        return (int) (Math.max(-1.0F, Math.min(1.0F, value)) * 127.0F) & 0xFF;
    }

    @Inject(method = "vertex(FFFFFFFFFIIFFF)V", at = @At("HEAD"), cancellable = true)
    private void iris$writeExtendedEntityVertex(float x, float y, float z, float red, float green, float blue, float alpha,
                                                float u, float v, int overlay, int light, float normalX, float normalY, float normalZ, CallbackInfo ci) {
        // Any failed condition returns without cancelling, so the original vertex() writes the
        // vertex instead.
        if (!ExtendedVertexLayout.fastEntityVertices || !ExtendedVertexLayout.ENTITY_FAST_LAYOUT || this.f_85824_ || this.f_85656_ != 0) {
            return;
        }
        IrisExtendedBufferBuilder extended = (IrisExtendedBufferBuilder) this;
        int polygonSize = extended.iris$entityPolygonSize();
        // A polygon size of 0 or too little room for 56 more bytes after f_85652_ also leaves the
        // vertex to the original method.
        if (polygonSize == 0 || this.f_85652_ + 56 > this.f_85648_.capacity()) {
            return;
        }

        // f_85652_ is the byte offset of the next vertex, added to the buffer's base address.
        long vertex = MemoryUtil.memAddress(this.f_85648_, 0) + this.f_85652_;
        MemoryUtil.memPutFloat(vertex, x);
        MemoryUtil.memPutFloat(vertex + 4, y);
        MemoryUtil.memPutFloat(vertex + 8, z);
        // Each channel is scaled to 0 to 255 and packed with red in the lowest byte. For example,
        // red 1.0 with the rest at 0 gives 0x000000FF.
        MemoryUtil.memPutInt(vertex + 12, (int) (red * 255.0F) & 0xFF | ((int) (green * 255.0F) & 0xFF) << 8 | ((int) (blue * 255.0F) & 0xFF) << 16 | ((int) (alpha * 255.0F) & 0xFF) << 24);
        MemoryUtil.memPutFloat(vertex + 16, u);
        MemoryUtil.memPutFloat(vertex + 20, v);
        MemoryUtil.memPutInt(vertex + 24, overlay);
        MemoryUtil.memPutInt(vertex + 28, light);
        // The top byte of this int stays 0.
        MemoryUtil.memPutInt(vertex + 32, iris$normalByte(normalX) | iris$normalByte(normalY) << 8 | iris$normalByte(normalZ) << 16);

        CapturedRenderingState state = CapturedRenderingState.INSTANCE;
        // The entity, block entity and item ids are cut to 16 bits each.
        MemoryUtil.memPutShort(vertex + 36, (short) state.getCurrentRenderedEntity());
        MemoryUtil.memPutShort(vertex + 38, (short) state.getCurrentRenderedBlockEntity());
        MemoryUtil.memPutShort(vertex + 40, (short) state.getCurrentRenderedItem());
        // Together with the next line, this zero-fills bytes 42 to 53.
        MemoryUtil.memPutLong(vertex + 42, 0L);
        MemoryUtil.memPutInt(vertex + 50, 0);

        // The offset moves forward before m_5752_() runs, and the original body is cancelled so
        // the vertex is not written twice.
        this.f_85652_ += 56;
        this.m_5752_();
        ci.cancel();

        // For example, with a polygon size of 4, every fourth vertex resets the count and passes
        // the offset just past that vertex to finishEntityPolygon.
        extended.iris$incrementVertexCount();
        if (extended.iris$vertexCount() == polygonSize) {
            extended.iris$resetVertexCount();
            extended.iris$finishEntityPolygon(this.f_85652_);
        }
    }
}
