// Stand-in for Minecraft 1.20.1's BufferBuilder: a growing native buffer written vertex by vertex.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class BufferBuilder extends DefaultedVertexConsumer implements BufferVertexConsumer {
    private ByteBuffer f_85648_;
    private int f_85652_;
    private int f_85654_;
    private int f_85656_;
    private VertexFormatElement f_85657_;
    private VertexFormat f_85658_;
    private VertexFormat.Mode f_85659_;
    private int elementSteps;

    public BufferBuilder(int capacity) {
        this.f_85648_ = MemoryUtil.memAlloc(capacity);
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.f_85659_ = mode;
        this.f_85658_ = format;
        this.f_85657_ = format.m_86023_().get(0);
        this.f_85656_ = 0;
        this.f_85652_ = 0;
        this.f_85654_ = 0;
    }

    @Override
    public void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                       int overlay, int light, float normalX, float normalY, float normalZ) {
        // Always goes element by element; Minecraft 1.20.1's BufferBuilder writes a whole vertex
        // directly when its format allows the fast path.
        super.vertex(x, y, z, red, green, blue, alpha, u, v, overlay, light, normalX, normalY, normalZ);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        if (f_85656_ == 0) {
            ensureCapacity(f_85658_.m_86020_());
        }
        return BufferVertexConsumer.super.m_5483_(x, y, z);
    }

    private void ensureCapacity(int bytes) {
        if (f_85652_ + bytes > f_85648_.capacity()) {
            f_85648_ = MemoryUtil.memRealloc(f_85648_, Math.max(f_85648_.capacity() * 2, f_85652_ + bytes));
        }
    }

    @Override
    public VertexFormatElement m_6297_() {
        return f_85657_;
    }

    @Override
    public void m_5751_() {
        // A counter added by this stub and reported by elementSteps; Minecraft's BufferBuilder
        // keeps none.
        elementSteps++;
        var elements = f_85658_.m_86023_();
        f_85656_ = (f_85656_ + 1) % elements.size();
        f_85652_ += f_85657_.m_86050_();
        f_85657_ = elements.get(f_85656_);
        if (f_85657_.m_86048_() == VertexFormatElement.Usage.PADDING) {
            m_5751_();
        }
        if (f_85824_ && f_85657_.m_86048_() == VertexFormatElement.Usage.COLOR) {
            BufferVertexConsumer.super.m_6122_(f_85825_, f_85826_, f_85827_, f_85828_);
        }
    }

    @Override
    public void m_5752_() {
        if (f_85656_ != 0) {
            throw new IllegalStateException("Not filled all elements of the vertex");
        }
        f_85654_++;
    }

    @Override
    public void m_5672_(int offset, byte value) {
        f_85648_.put(f_85652_ + offset, value);
    }

    @Override
    public void m_5586_(int offset, short value) {
        f_85648_.putShort(f_85652_ + offset, value);
    }

    @Override
    public void m_5833_(int offset, float value) {
        f_85648_.putFloat(f_85652_ + offset, value);
    }

    /** The bytes written since {@link #m_166779_}. */
    public ByteBuffer contents() {
        return MemoryUtil.memSlice(f_85648_, 0, f_85652_);
    }

    public int vertexCount() {
        return f_85654_;
    }

    /** How many element steps the element-by-element path has taken. */
    public int elementSteps() {
        return elementSteps;
    }
}
