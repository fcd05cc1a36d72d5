// Stand-in for Minecraft 1.20.1's GlUtil: reports the real GL driver strings.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public class GlUtil {
    public static String m_84818_() {
        return GL11.glGetString(GL11.GL_VENDOR);
    }

    public static String m_84820_() {
        return GL11.glGetString(GL11.GL_RENDERER);
    }
}
