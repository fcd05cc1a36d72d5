// Stand-in for Minecraft 1.20.1's RenderTarget: a real GL framebuffer with a colour texture and a depth texture.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83920_;
    protected int f_83923_;
    protected int f_83924_;

    /**
     * Here the constructor creates the framebuffer and both textures at once; in Minecraft 1.20.1
     * RenderTarget is abstract, and its subclasses allocate them through resize.
     */
    public RenderTarget(int width, int height, boolean useDepth) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83920_ = GL30.glGenFramebuffers();
        this.f_83923_ = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, f_83923_, 0);
        if (useDepth) {
            this.f_83924_ = texture(GL14.GL_DEPTH_COMPONENT24, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, f_83924_, 0);
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** A view of a GL framebuffer made elsewhere (the 1.12 main framebuffer is the same GL object). */
    public RenderTarget(int width, int height, int frameBufferId, int colorTextureId) {
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83920_ = frameBufferId;
        this.f_83923_ = colorTextureId;
    }

    private int texture(int internalFormat, int format, int type) {
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, f_83915_, f_83916_, 0, format, type, (java.nio.ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return texture;
    }

    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) {
            GL11.glViewport(0, 0, f_83915_, f_83916_);
        }
    }

    /** The RGBA colour of one pixel, read back from the framebuffer; the bindings stay as they were. */
    public String readPixel(int x, int y) {
        // Minecraft's RenderTarget has no readPixel; this stub adds it.
        int previous = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, f_83920_);
        int[] rgba = new int[1];
        GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previous);
        return String.format("%08x", Integer.reverseBytes(rgba[0]));
    }

    @Override
    public String toString() {
        return "framebuffer " + f_83920_ + " (" + f_83915_ + "x" + f_83916_ + ")";
    }
}
