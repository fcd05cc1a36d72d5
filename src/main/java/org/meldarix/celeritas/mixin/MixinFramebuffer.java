/*
 * After func_147605_b returns, builds a depth texture of the given width and height and attaches
 * it as depth to the framebuffer named by field_147616_f. It then deletes the renderbuffer named
 * by field_147624_h and exposes the texture's name through IRenderTargetExt. Nothing is built when
 * field_147619_e is false.
 */
package org.meldarix.celeritas.mixin;

import net.minecraft.client.shader.Framebuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.meldarix.celeritas.interfaces.IRenderTargetExt;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives a framebuffer that uses depth a depth texture in place of its depth renderbuffer. */
@Mixin(Framebuffer.class)
public abstract class MixinFramebuffer implements IRenderTargetExt {
    @Shadow
    public boolean field_147619_e;
    @Shadow
    public int field_147616_f;
    @Shadow
    public int field_147624_h;

    /**
     * Stays -1 until a texture is made, which the interface treats as no depth texture.
     */
    @Unique
    private int celeritas$depthTexture = -1;

    @Inject(method = "func_147605_b", at = @At("RETURN"))
    private void celeritas$useDepthTexture(int width, int height, CallbackInfo ci) {
        // Returning here leaves the stored texture id as it was, so it stays -1 unless an earlier
        // call made one.
        if (!field_147619_e) {
            return;
        }
        celeritas$depthTexture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, celeritas$depthTexture);
        // Only level 0 is allocated, so non-mipmap filters are needed for the texture to be
        // complete when sampled; GL's default minification filter expects mipmaps.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // The null data pointer only allocates width by height 24-bit depth storage; the format
        // and type arguments describe an upload that does not happen.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14.GL_DEPTH_COMPONENT24, width, height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT,
                (java.nio.ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        // The current binding is saved and rebound after the attach, so the caller's framebuffer
        // stays bound.
        int previous = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, field_147616_f);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, celeritas$depthTexture, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, previous);
        // The texture now occupies the depth attachment. Resetting the renderbuffer name to -1
        // keeps a later call from deleting the same name again.
        if (field_147624_h > -1) {
            GL30.glDeleteRenderbuffers(field_147624_h);
            field_147624_h = -1;
        }
    }

    @Override
    public int getIris$depthTextureId() {
        return celeritas$depthTexture;
    }
}
