/*
 * Wraps a render callback so that, unless a shader pack is in use, it runs with fixed-function
 * alpha testing switched off and is then restored to its prior state. DhFadeAlphaState does the
 * save, disable and restore, working through this adapter, which reads the live GL flag and writes
 * both the state manager and GL.
 */
package org.meldarix.celeritas.impl.compat.distanthorizons;

import net.minecraft.client.renderer.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL11C;
import org.meldarix.celeritas.api.v0.CeleritasShadersApi;

public final class DhFadeAlphaFix {
    private static final DhFadeAlphaState.AlphaState ALPHA = new DhFadeAlphaState.AlphaState() {
        @Override
        public boolean isEnabled() {
            // Reads the live GL state rather than the state manager's cache, so the value saved
            // and restored is what the driver actually has.
            return GL11C.glIsEnabled(GL11.GL_ALPHA_TEST);
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Keep the state manager cache and the real GL state in sync
            if (enabled) {
                GlStateManager.func_179141_d();
                GL11C.glEnable(GL11.GL_ALPHA_TEST);
            } else {
                GlStateManager.func_179118_c();
                GL11C.glDisable(GL11.GL_ALPHA_TEST);
            }
        }
    };

    private DhFadeAlphaFix() {}

    public static void run(Runnable render) {
        // The shader pack check runs on every call, so a pack being switched on or off is seen at
        // the next render.
        DhFadeAlphaState.run(CeleritasShadersApi.getInstance().isShaderPackInUse(), ALPHA, render);
    }
}
