/*
 * Runs post-processing effects on the render thread: either every registered effect after the
 * final pass, or one effect drawn over the world with the camera matrices currently in GL. For
 * each effect a new Context is built and the GL state is snapshotted. A shared framebuffer is then
 * pointed at the target's color texture, a neutral state is set and the effect is called. On
 * return the state is restored and the context stops accepting calls. A dispatching flag blocks
 * re-entry from inside an effect, and the framebuffer and copy texture persist across frames until
 * destroyResources deletes them.
 */
package net.irisshaders.iris.apiimpl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Objects;
import java.util.function.Consumer;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.shader.Framebuffer;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingApi;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingContext;
import org.meldarix.celeritas.impl.render.GlMatrixSnapshot;
import org.meldarix.celeritas.interfaces.IRenderTargetExt;

/**
 * Dispatches post-processing callbacks registered through the Celeritas API. Effects receive the final color and
 * depth textures plus helpers for a color copy, a neutral or world render state and a fullscreen quad.
 * GL state changed by an effect is restored afterwards.
 */
public final class VintagePostProcessing {
    /**
     * Single instance; the framebuffer and copy texture fields below are shared by every effect it
     * runs.
     */
    public static final VintagePostProcessing INSTANCE = new VintagePostProcessing();

    /**
     * Since PostProcessingCallbacks reports only an effect's first failure, each failing effect is
     * logged once.
     */
    private final PostProcessingCallbacks callbacks =
            new PostProcessingCallbacks((id, error) ->
            Iris.logger.error("Post-processing effect '" + id
                    + "' failed (further failures suppressed)", error));
    /**
     * Zero until ensureResources first creates it; its color attachment is re-pointed at the
     * target's color texture before every effect.
     */
    private int colorFramebuffer;
    /**
     * Zero until the first copyColorTexture call; copyWidth and copyHeight hold its allocated
     * size, and a mismatch with the target size triggers reallocation.
     */
    private int colorCopy;
    private int copyWidth;
    private int copyHeight;
    /**
     * Set while any effect runs, so an effect that calls back into render or renderWorldOverlay
     * gets an immediate return instead of nesting.
     */
    private boolean dispatching;

    private VintagePostProcessing() {
    }

    public PostProcessingApi getApi() {
        return callbacks;
    }

    /**
     * Runs all registered effects against the main framebuffer, only when called from the render thread.
     */
    public void render(int depthTexture, int noHandDepthTexture) {
        // Cheap checks come first, before the client is looked up.
        if (callbacks.isEmpty() || dispatching) return;
        Minecraft minecraft = Minecraft.func_71410_x();
        Framebuffer target = minecraft.func_147110_a();
        // Called from any other thread, this returns with no effect run and nothing logged.
        if (!minecraft.func_152345_ab()) return;

        render(target, depthTexture, noHandDepthTexture);
    }

    void render(Framebuffer target, int depthTexture, int noHandDepthTexture) {
        // A target with a width or height of 0 is skipped, since its viewport and copy texture
        // would be empty.
        if (callbacks.isEmpty() || dispatching || target == null || target.field_147621_c <= 0 || target.field_147618_d <= 0) return;
        dispatching = true;
        try {
            // A new Context per effect keeps one effect's deactivated context out of the next, and
            // each one reads the captured gbuffer matrices and tick delta afresh.
            callbacks.dispatch(effect -> {
                Context context = new Context(target, depthTexture, noHandDepthTexture);
                renderEffect(context, effect);
            });
        } finally {
            // Cleared in finally, so a fatal error rethrown by dispatch cannot leave later frames
            // blocked.
            dispatching = false;
        }
    }

    /**
     * Runs a single effect with the camera matrices currently loaded in GL, using the main framebuffer's depth texture
     * for both depth views.
     */
    public void renderWorldOverlay(float partialTicks, Consumer<PostProcessingContext> effect) {
        Minecraft minecraft = Minecraft.func_71410_x();
        if (!minecraft.func_152345_ab()) return;
        Framebuffer target = minecraft.func_147110_a();
        if (target == null) return;
        // The target's own depth texture serves as both the final and the no-hand depth view.
        renderWorldOverlay(target, ((IRenderTargetExt) target).getIris$depthTextureId(), partialTicks, effect);
    }

    void renderWorldOverlay(Framebuffer target, int depthTexture, float partialTicks, Consumer<PostProcessingContext> effect) {
        // Unlike render, this does not check for registered effects, because the effect is passed
        // in directly; a depth texture id of zero or below skips the call.
        if (dispatching || target == null || depthTexture <= 0 || target.field_147621_c <= 0 || target.field_147618_d <= 0) return;
        // Camera matrices are read from GL here, so the effect sees the transforms in use at the
        // call site rather than the captured gbuffer ones.
        GlMatrixSnapshot camera = GlMatrixSnapshot.capture();
        Context context = new Context(target, depthTexture, depthTexture, camera.projection(), camera.modelView(), partialTicks);
        dispatching = true;
        try {
            // The null check sits inside the try, so a null effect throws but still clears
            // dispatching.
            renderEffect(context, Objects.requireNonNull(effect, "effect"));
        } finally {
            dispatching = false;
        }
    }

    private void renderEffect(Context context, Consumer<PostProcessingContext> effect) {
        // The snapshot is taken before ensureResources rebinds the framebuffer, so closing it
        // restores the caller's bindings. Close runs before the finally block, so the context goes
        // inactive only after GL is restored. Exceptions from ensureResources or the effect
        // propagate, which under dispatch means the error handler.
        try (PostProcessingGlState ignored = new PostProcessingGlState()) {
            ensureResources(context.target);
            context.neutralState();
            effect.accept(context);
        } finally {
            context.active = false;
        }
    }

    /**
     * Zeroing the size fields makes the next copyColorTexture reallocate even if the target size
     * is unchanged.
     */
    public void destroyResources() {
        if (colorFramebuffer != 0) GL30.glDeleteFramebuffers(colorFramebuffer);
        if (colorCopy != 0) GL11.glDeleteTextures(colorCopy);
        colorCopy = 0;
        colorFramebuffer = 0;
        copyHeight = 0;
        copyWidth = 0;
    }

    private void ensureResources(Framebuffer target) {
        if (colorFramebuffer == 0) colorFramebuffer = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, colorFramebuffer);
        // Attaches the target's field_147617_g texture, so anything drawn into this framebuffer
        // lands in the target's color image.
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, target.field_147617_g, 0);
        GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
        // An incomplete framebuffer throws before the effect runs, and the snapshot in
        // renderEffect still restores the state.
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Post-processing color framebuffer is incomplete");
        }
    }

    /**
     * Handed to effects; valid only while active is set and only on the thread that built it.
     */
    private final class Context implements PostProcessingContext {
        private final Framebuffer target;
        private final int depthTexture;
        private final int noHandDepthTexture;
        private final Thread renderThread = Thread.currentThread();
        private final Matrix4f projection;
        private final Matrix4f modelView;
        private final float partialTicks;
        /**
         * Cleared by renderEffect once the effect returns or throws, so any accessor called later,
         * for example through a stored reference, throws.
         */
        private boolean active = true;

        private Context(Framebuffer target,
                        int depthTexture,
                        int noHandDepthTexture) {
            this(target, depthTexture, noHandDepthTexture,
                    CapturedRenderingState.INSTANCE.getGbufferProjection(),
                    CapturedRenderingState.INSTANCE.getGbufferModelView(),
                    CapturedRenderingState.INSTANCE.getTickDelta());
        }

        private Context(Framebuffer target,
                        int depthTexture,
                        int noHandDepthTexture,
                        Matrix4f projection,
                        Matrix4f modelView,
                        float partialTicks) {
            this.target = target;
            this.depthTexture = depthTexture;
            this.noHandDepthTexture = noHandDepthTexture;
            // Copies the matrices, so later changes to the sources do not alter what this effect
            // reads.
            this.projection = new Matrix4f(projection);
            this.modelView = new Matrix4f(modelView);
            this.partialTicks = partialTicks;
        }

        private void checkActive() {
            // A call from another thread throws even while the effect is still running.
            if (!active || Thread.currentThread() != renderThread) {
                throw new IllegalStateException("Post-processing context is only valid inside its render callback");
            }
        }

        @Override
        public int getWidth() {
            checkActive();
            return target.field_147621_c;
        }

        @Override
        public int getHeight() {
            checkActive();
            return target.field_147618_d;
        }

        @Override
        public float getPartialTicks() {
            checkActive();
            return partialTicks;
        }

        @Override
        public int getFinalDepthTexture() {
            checkActive();
            return depthTexture;
        }

        @Override
        public int getDepthTextureNoHand() {
            checkActive();
            return noHandDepthTexture;
        }

        @Override
        public FloatBuffer getProjectionMatrix() {
            checkActive();
            // Builds a new read-only buffer on each call, so an effect cannot write into the
            // stored matrix.
            return matrixBuffer(projection);
        }

        @Override
        public FloatBuffer getModelViewMatrix() {
            checkActive();
            return matrixBuffer(modelView);
        }

        @Override
        public int copyColorTexture() {
            checkActive();
            try (PostProcessingGlState ignored = new PostProcessingGlState()) {
                PostProcessingGlState.activeTexture(GL13.GL_TEXTURE0);
                if (colorCopy == 0) {
                    colorCopy = GL11.glGenTextures();
                }
                PostProcessingGlState.bindTexture(colorCopy);
                if (copyWidth != getWidth() || copyHeight != getHeight()) {
                    // With a pixel unpack buffer bound, the null data pointer would be read as an
                    // offset into that buffer, so the buffer is unbound before allocating.
                    GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
                    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, getWidth(), getHeight(), 0,
                            GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                    copyWidth = getWidth();
                    copyHeight = getHeight();
                }
                // Copies from the shared framebuffer, whose attachment is the target's color
                // texture, into the copy texture at the origin.
                GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, colorFramebuffer);
                GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
                GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, getWidth(), getHeight());
                return colorCopy;
            }
        }

        @Override
        public void withNeutralState(Runnable action) {
            checkActive();
            Objects.requireNonNull(action, "action");
            try (PostProcessingGlState ignored = new PostProcessingGlState()) {
                neutralState();
                action.run();
            }
        }

        @Override
        public void withWorldState(Runnable action) {
            checkActive();
            Objects.requireNonNull(action, "action");
            try (PostProcessingGlState ignored = new PostProcessingGlState()) {
                neutralState();
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.field_147616_f);
                GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
                GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
                GlMatrixSnapshot.load(projection, modelView);
                PostProcessingGlState.setEnabled(GL11.GL_DEPTH_TEST, true);
                GlStateManager.func_179143_c(GL11.GL_LEQUAL);
                GL11.glDepthFunc(GL11.GL_LEQUAL);
                action.run();
            }
        }

        /**
         * Binding the shared framebuffer makes drawing write straight into the target's color
         * texture, and the viewport covers the full target. Every listed capability is disabled,
         * blending is ONE/ZERO so output replaces the destination, and depth writes are off. Both
         * matrices become identity, so clip coordinates from -1 to 1 span the whole viewport.
         */
        private void neutralState() {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, colorFramebuffer);
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
            GL11.glReadBuffer(GL30.GL_COLOR_ATTACHMENT0);
            GL11.glViewport(0, 0, getWidth(), getHeight());
            GL20.glUseProgram(0);
            GL30.glBindVertexArray(0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
            GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
            GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
            int[] disabled = {
                    GL11.GL_DEPTH_TEST, GL11.GL_BLEND, GL11.GL_CULL_FACE, GL11.GL_ALPHA_TEST,
                    GL11.GL_LIGHTING, GL11.GL_FOG, GL11.GL_SCISSOR_TEST, GL11.GL_STENCIL_TEST,
                    GL11.GL_COLOR_LOGIC_OP, GL11.GL_POLYGON_OFFSET_FILL, GL30.GL_RASTERIZER_DISCARD,
                    GL30.GL_FRAMEBUFFER_SRGB
            };
            for (int capability : disabled) {
                PostProcessingGlState.setEnabled(capability, false);
            }
            GL11.glPolygonMode(GL11.GL_FRONT_AND_BACK, GL11.GL_FILL);
            GL11.glDepthRange(0.0D, 1.0D);
            PostProcessingGlState.depthMask(false);
            GlStateManager.func_179135_a(true, true, true, true);
            GL11.glColorMask(true, true, true, true);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL20.glBlendEquationSeparate(GL14.GL_FUNC_ADD, GL14.GL_FUNC_ADD);
            GlStateManager.func_179120_a(GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE, GL11.GL_ZERO);
            GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE, GL11.GL_ZERO);
            // Every combined unit is cleared. Units below 8 go through the helpers that also call
            // GlStateManager, and fixedUnits is capped at 8 so the TEXTURE_2D disable only touches
            // units with a fixed-function enable.
            int units = GL11.glGetInteger(GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS);
            int fixedUnits = Math.min(8, GL11.glGetInteger(GL13.GL_MAX_TEXTURE_UNITS));
            for (int i = 0; i < units; i++) {
                if (i < 8) {
                    PostProcessingGlState.activeTexture(GL13.GL_TEXTURE0 + i);
                    PostProcessingGlState.bindTexture(0);
                    if (i < fixedUnits) {
                        PostProcessingGlState.setEnabled(GL11.GL_TEXTURE_2D, false);
                    }
                } else {
                    GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
                }
                if (GL.getCapabilities().OpenGL33) {
                    GL33.glBindSampler(i, 0);
                }
            }
            // Texture coordinate arrays are chosen by the client active unit, which is separate
            // from the active unit reset just below.
            for (int i = 0; i < fixedUnits; i++) {
                GL13.glClientActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            }
            GL13.glClientActiveTexture(GL13.GL_TEXTURE0);
            PostProcessingGlState.activeTexture(GL13.GL_TEXTURE0);
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glLoadIdentity();
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
        }

        @Override
        public void drawFullscreenQuad() {
            checkActive();
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(0.0F, 0.0F);
            GL11.glVertex2f(-1.0F, -1.0F);
            GL11.glTexCoord2f(1.0F, 0.0F);
            GL11.glVertex2f(1.0F, -1.0F);
            GL11.glTexCoord2f(1.0F, 1.0F);
            GL11.glVertex2f(1.0F, 1.0F);
            GL11.glTexCoord2f(0.0F, 1.0F);
            GL11.glVertex2f(-1.0F, 1.0F);
            GL11.glEnd();
        }
    }

    /**
     * Writes the matrix column-major into a new 16-float buffer and returns a read-only view
     * starting at position 0.
     */
    private static FloatBuffer matrixBuffer(Matrix4f matrix) {
        FloatBuffer result = BufferUtils.createFloatBuffer(16);
        matrix.get(result);
        result.position(0);
        return result.asReadOnlyBuffer();
    }
}
