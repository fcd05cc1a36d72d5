// Stand-in for Minecraft 1.20.1's VertexConsumer: a whole vertex is written element by element.
package com.mojang.blaze3d.vertex;

/**
 * Declares only these calls; Minecraft's interface also has packed overlay and light overloads and
 * more defaults.
 */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7122_(int u, int v);

    VertexConsumer m_7120_(int u, int v);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    default void vertex(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                        int overlay, int light, float normalX, float normalY, float normalZ) {
        m_5483_(x, y, z);
        m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
        m_7421_(u, v);
        m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
        m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF);
        m_5601_(normalX, normalY, normalZ);
        m_5752_();
    }
}
