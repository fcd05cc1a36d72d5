// Stand-in for Minecraft 1.20.1's BufferVertexConsumer: writes each element of the current vertex into a buffer.
package com.mojang.blaze3d.vertex;

public interface BufferVertexConsumer extends VertexConsumer {
    VertexFormatElement m_6297_();

    void m_5751_();

    void m_5672_(int offset, byte value);

    void m_5586_(int offset, short value);

    void m_5833_(int offset, float value);

    /**
     * Matches on usage and index only; Minecraft's default methods also check the element's type
     * and count and throw IllegalStateException on a mismatch, where this stub writes regardless.
     */
    private boolean at(VertexFormatElement.Usage usage, int index) {
        return m_6297_().m_86048_() == usage && m_6297_().m_86049_() == index;
    }

    @Override
    default VertexConsumer m_5483_(double x, double y, double z) {
        if (at(VertexFormatElement.Usage.POSITION, 0)) {
            m_5833_(0, (float) x);
            m_5833_(4, (float) y);
            m_5833_(8, (float) z);
            m_5751_();
        }
        return this;
    }

    @Override
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        if (at(VertexFormatElement.Usage.COLOR, 0)) {
            m_5672_(0, (byte) red);
            m_5672_(1, (byte) green);
            m_5672_(2, (byte) blue);
            m_5672_(3, (byte) alpha);
            m_5751_();
        }
        return this;
    }

    @Override
    default VertexConsumer m_7421_(float u, float v) {
        if (at(VertexFormatElement.Usage.UV, 0)) {
            m_5833_(0, u);
            m_5833_(4, v);
            m_5751_();
        }
        return this;
    }

    @Override
    default VertexConsumer m_7122_(int u, int v) {
        return uvShort((short) u, (short) v, 1);
    }

    @Override
    default VertexConsumer m_7120_(int u, int v) {
        return uvShort((short) u, (short) v, 2);
    }

    private VertexConsumer uvShort(short u, short v, int index) {
        if (at(VertexFormatElement.Usage.UV, index)) {
            m_5586_(0, u);
            m_5586_(2, v);
            m_5751_();
        }
        return this;
    }

    @Override
    default VertexConsumer m_5601_(float x, float y, float z) {
        if (at(VertexFormatElement.Usage.NORMAL, 0)) {
            m_5672_(0, (byte) ((int) (Math.max(-1.0F, Math.min(1.0F, x)) * 127.0F) & 0xFF));
            m_5672_(1, (byte) ((int) (Math.max(-1.0F, Math.min(1.0F, y)) * 127.0F) & 0xFF));
            m_5672_(2, (byte) ((int) (Math.max(-1.0F, Math.min(1.0F, z)) * 127.0F) & 0xFF));
            m_5751_();
        }
        return this;
    }
}
