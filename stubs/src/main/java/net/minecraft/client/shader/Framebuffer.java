// Stand-in for Minecraft 1.12.2's Framebuffer: a real GL framebuffer with a colour texture and a depth renderbuffer.
package net.minecraft.client.shader;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public class Framebuffer {
    public int field_147621_c;
    public int field_147618_d;
    public boolean field_147619_e;
    public int field_147616_f = -1;
    public int field_147617_g = -1;
    public int field_147624_h = -1;

    public Framebuffer(int width, int height, boolean useDepth) {
        this.field_147619_e = useDepth;
        func_147605_b(width, height);
    }

    /**
     * Unlike the game, it neither deletes GL objects from an earlier call nor checks completeness
     * or clears the new buffer.
     */
    public void func_147605_b(int width, int height) {
        this.field_147621_c = width;
        this.field_147618_d = height;
        this.field_147616_f = GL30.glGenFramebuffers();
        this.field_147617_g = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, field_147617_g);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, field_147617_g, 0);
        if (field_147619_e) {
            this.field_147624_h = GL30.glGenRenderbuffers();
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, field_147624_h);
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL14.GL_DEPTH_COMPONENT24, width, height);
            GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, field_147624_h);
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    public boolean isStencilEnabled() {
        // Always false here; Forge's version reports whether a stencil buffer was attached.
        return false;
    }

    /** The GL name of whatever is attached as depth: a texture or a renderbuffer. */
    public String depthAttachment() {
        int previous = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        int type = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
        int name = GL30.glGetFramebufferAttachmentParameteri(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, previous);
        return (type == GL11.GL_TEXTURE ? "texture " : type == GL30.GL_RENDERBUFFER ? "renderbuffer " : "none ") + name;
    }
}
