/*
 * Captures OpenGL state when constructed and puts it back on close, so code run between the two
 * can change bindings, enables and matrices freely. Single bindings, both matrices and each unit's
 * texture and sampler bindings are read into fields, while everything else goes onto the GL
 * attribute stacks, which close pops in reverse order. Because those stacks are last-in first-out,
 * nested instances must close innermost first, as try-with-resources does. The static helpers pass
 * each value to GlStateManager and then make the raw GL call, and close uses them to bring
 * GlStateManager in line with the restored state.
 */
package net.irisshaders.iris.apiimpl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

final class PostProcessingGlState implements AutoCloseable {
    /**
     * Field initializers run before the constructor body, so these reads see the caller's state
     * before any push or unit switching happens.
     */
    private final int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
    private final int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
    private final int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
    private final int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
    private final int arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
    private final int elementBuffer = GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING);
    private final int packBuffer = GL11.glGetInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
    private final int unpackBuffer = GL11.glGetInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING);
    private final int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
    private final int matrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
    /**
     * Both matrices are copied out as 16 floats each, since glPushAttrib saves the matrix mode but
     * not the matrices themselves.
     */
    private final FloatBuffer projection = matrix(GL11.GL_PROJECTION_MATRIX);
    private final FloatBuffer modelView = matrix(GL11.GL_MODELVIEW_MATRIX);
    /**
     * One slot per combined texture unit, so 32 units give 32 saved 2D bindings; samplers stays
     * null without OpenGL 3.3, and every sampler step is then skipped.
     */
    private final int[] textures = new int[GL11.glGetInteger(GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS)];
    private final int[] samplers = GL.getCapabilities().OpenGL33 ? new int[textures.length] : null;

    PostProcessingGlState() {
        // Server-side and client-side attribute groups are pushed here and popped in close.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushClientAttrib(GL11.GL_CLIENT_ALL_ATTRIB_BITS);
        // Client state is per vertex array, so save the default array's state as well.
        if (vao != 0) {
            GL30.glBindVertexArray(0);
            GL11.glPushClientAttrib(GL11.GL_CLIENT_ALL_ATTRIB_BITS);
            GL30.glBindVertexArray(vao);
        }
        // A unit's binding can only be queried while that unit is active, which is why the saved
        // active unit is put back after the loop.
        for (int i = 0; i < textures.length; i++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            textures[i] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            if (samplers != null) {
                samplers[i] = GL11.glGetInteger(GL33.GL_SAMPLER_BINDING);
            }
        }
        GL13.glActiveTexture(activeTexture);
    }

    /**
     * Capabilities in the switch go through GlStateManager first; any other capability, such as
     * scissor or stencil test, only gets the raw enable or disable call that follows.
     */
    static void setEnabled(int capability, boolean enabled) {
        switch (capability) {
            case GL11.GL_ALPHA_TEST:
                if (enabled) GlStateManager.func_179141_d(); else GlStateManager.func_179118_c();
                break;
            case GL11.GL_BLEND:
                if (enabled) GlStateManager.func_179147_l(); else GlStateManager.func_179084_k();
                break;
            case GL11.GL_CULL_FACE:
                if (enabled) GlStateManager.func_179089_o(); else GlStateManager.func_179129_p();
                break;
            case GL11.GL_DEPTH_TEST:
                if (enabled) GlStateManager.func_179126_j(); else GlStateManager.func_179097_i();
                break;
            case GL11.GL_FOG:
                if (enabled) GlStateManager.func_179127_m(); else GlStateManager.func_179106_n();
                break;
            case GL11.GL_LIGHTING:
                if (enabled) GlStateManager.func_179145_e(); else GlStateManager.func_179140_f();
                break;
            case GL11.GL_TEXTURE_2D:
                if (enabled) GlStateManager.func_179098_w(); else GlStateManager.func_179090_x();
                break;
        }
        if (enabled) GL11.glEnable(capability); else GL11.glDisable(capability);
    }

    /**
     * Like bindTexture and depthMask, this hands the value to GlStateManager and then issues the
     * same GL call directly, so GL is set by this call whatever GlStateManager does with it.
     */
    static void activeTexture(int texture) {
        GlStateManager.func_179138_g(texture);
        GL13.glActiveTexture(texture);
    }

    static void bindTexture(int texture) {
        GlStateManager.func_179144_i(texture);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    static void depthMask(boolean enabled) {
        GlStateManager.func_179132_a(enabled);
        GL11.glDepthMask(enabled);
    }

    @Override
    public void close() {
        // Framebuffers are rebound explicitly because they live in fields, not on the attribute
        // stack.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        // The pops mirror the pushes in reverse: the default array's client state was pushed last,
        // so it is popped first with array zero bound, then the saved array is rebound and the
        // outer push is popped.
        if (vao != 0) {
            GL30.glBindVertexArray(0);
            GL11.glPopClientAttrib();
        }
        GL30.glBindVertexArray(vao);
        GL11.glPopClientAttrib();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, elementBuffer);
        GL15.glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, packBuffer);
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, unpackBuffer);
        GL11.glPopAttrib();
        GL20.glUseProgram(program);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadMatrixf(projection);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadMatrixf(modelView);
        // Matrix mode is restored last because the two loads above change it.
        GL11.glMatrixMode(matrixMode);
        // Only units below GL_MAX_TEXTURE_UNITS have a fixed-function TEXTURE_2D enable; with 4
        // such units, units 4 to 7 are still rebound through the helpers but their enable is left
        // alone.
        int fixedUnits = GL11.glGetInteger(GL13.GL_MAX_TEXTURE_UNITS);
        for (int i = 0; i < textures.length; i++) {
            if (i < 8) {
                activeTexture(GL13.GL_TEXTURE0 + i);
                bindTexture(textures[i]);
                if (i < fixedUnits) {
                    // Sync the vanilla cache with the restored TEXTURE_2D enable state of this unit.
                    setEnabled(GL11.GL_TEXTURE_2D, GL11.glIsEnabled(GL11.GL_TEXTURE_2D));
                }
            } else {
                // Units beyond the vanilla cache are bound directly, bypassing GlStateManager.
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, textures[i]);
            }
            if (samplers != null) {
                // glBindSampler takes a plain unit index rather than a GL_TEXTURE0-based enum, so
                // it needs no active-unit switch.
                GL33.glBindSampler(i, samplers[i]);
            }
        }
        // The loop leaves its last unit active, so the saved unit is selected again here.
        activeTexture(activeTexture);
        syncVanillaCaches();
    }

    /**
     * After the pops GL holds the restored values, but GlStateManager may still hold what the
     * effect set; each value is read back and passed to both so they agree.
     */
    private static void syncVanillaCaches() {
        int[] capabilities = {
            GL11.GL_BLEND,
            GL11.GL_DEPTH_TEST,
            GL11.GL_ALPHA_TEST,
            GL11.GL_CULL_FACE,
            GL11.GL_LIGHTING,
            GL11.GL_FOG
        };
        for (int capability : capabilities) {
            setEnabled(capability, GL11.glIsEnabled(capability));
        }
        depthMask(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        GlStateManager.func_179143_c(depthFunc);
        GL11.glDepthFunc(depthFunc);
        int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        GlStateManager.func_179120_a(srcRgb, dstRgb, srcAlpha, dstAlpha);
        GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        int alphaFunc = GL11.glGetInteger(GL11.GL_ALPHA_TEST_FUNC);
        float alphaRef = GL11.glGetFloat(GL11.GL_ALPHA_TEST_REF);
        GlStateManager.func_179092_a(alphaFunc, alphaRef);
        GL11.glAlphaFunc(alphaFunc, alphaRef);
        // The color mask comes back as four bytes, one per RGBA channel, and any nonzero byte
        // counts as true.
        ByteBuffer mask = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
        GlStateManager.func_179135_a(
                mask.get(0) != 0,
                mask.get(1) != 0,
                mask.get(2) != 0,
                mask.get(3) != 0
        );
        GL11.glColorMask(mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0);
        FloatBuffer color = BufferUtils.createFloatBuffer(4);
        GL11.glGetFloatv(GL11.GL_CURRENT_COLOR, color);
        GlStateManager.func_179131_c(color.get(0), color.get(1), color.get(2), color.get(3));
        GL11.glColor4f(color.get(0), color.get(1), color.get(2), color.get(3));
    }

    /**
     * Reads the named matrix into a new 16-float buffer that close later passes to glLoadMatrixf.
     */
    private static FloatBuffer matrix(int name) {
        FloatBuffer result = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloatv(name, result);
        return result;
    }
}
