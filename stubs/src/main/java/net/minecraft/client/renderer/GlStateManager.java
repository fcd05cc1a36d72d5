// Stand-in for Minecraft 1.12.2's GlStateManager: a cache of GL state that only calls GL when a value changes.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

public class GlStateManager {
    /**
     * Starts empty, so the first enable or disable of each capability always reaches GL; the game
     * assumes every capability starts disabled and skips a first disable.
     */
    private static final Map<Integer, Boolean> CAPABILITIES = new HashMap<>();
    private static final int[] TEXTURES = new int[8];
    private static final boolean[] TEXTURE_2D = new boolean[8];
    private static int activeUnit;
    /**
     * Unset markers (null, -1, NaN) make the first call of each setter below reach GL; the game's
     * cache starts mostly at GL's own defaults.
     */
    private static Boolean depthMask;
    private static int depthFunc = -1;
    private static final int[] BLEND = {-1, -1, -1, -1};
    private static int alphaFunc = -1;
    private static float alphaRef = Float.NaN;
    private static final boolean[] COLOR_MASK = {true, true, true, true};
    private static final float[] COLOR = {-1.0F, -1.0F, -1.0F, -1.0F};

    private static void capability(int capability, boolean enabled) {
        if (!Boolean.valueOf(enabled).equals(CAPABILITIES.put(capability, enabled))) {
            if (enabled) {
                GL11.glEnable(capability);
            } else {
                GL11.glDisable(capability);
            }
        }
    }

    public static void func_179141_d() { capability(GL11.GL_ALPHA_TEST, true); }
    public static void func_179118_c() { capability(GL11.GL_ALPHA_TEST, false); }
    public static void func_179147_l() { capability(GL11.GL_BLEND, true); }
    public static void func_179084_k() { capability(GL11.GL_BLEND, false); }
    public static void func_179089_o() { capability(GL11.GL_CULL_FACE, true); }
    public static void func_179129_p() { capability(GL11.GL_CULL_FACE, false); }
    public static void func_179126_j() { capability(GL11.GL_DEPTH_TEST, true); }
    public static void func_179097_i() { capability(GL11.GL_DEPTH_TEST, false); }
    public static void func_179127_m() { capability(GL11.GL_FOG, true); }
    public static void func_179106_n() { capability(GL11.GL_FOG, false); }
    public static void func_179145_e() { capability(GL11.GL_LIGHTING, true); }
    public static void func_179140_f() { capability(GL11.GL_LIGHTING, false); }

    public static void func_179098_w() { texture2D(true); }
    public static void func_179090_x() { texture2D(false); }

    private static void texture2D(boolean enabled) {
        if (TEXTURE_2D[activeUnit] != enabled) {
            TEXTURE_2D[activeUnit] = enabled;
            if (enabled) {
                GL11.glEnable(GL11.GL_TEXTURE_2D);
            } else {
                GL11.glDisable(GL11.GL_TEXTURE_2D);
            }
        }
    }

    /** Takes GL_TEXTURE0 + unit. */
    public static void func_179138_g(int texture) {
        if (activeUnit != texture - GL13.GL_TEXTURE0) {
            activeUnit = texture - GL13.GL_TEXTURE0;
            GL13.glActiveTexture(texture);
        }
    }

    public static void func_179144_i(int texture) {
        // Units from 8 up bind without caching; in the game's class such a unit overruns its
        // eight-slot array and throws.
        if (activeUnit >= TEXTURES.length || TEXTURES[activeUnit] != texture) {
            if (activeUnit < TEXTURES.length) {
                TEXTURES[activeUnit] = texture;
            }
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        }
    }

    public static void func_179150_h(int texture) {
        GL11.glDeleteTextures(texture);
        for (int i = 0; i < TEXTURES.length; i++) {
            if (TEXTURES[i] == texture) {
                TEXTURES[i] = 0;
            }
        }
    }

    public static void func_179132_a(boolean flag) {
        if (!Boolean.valueOf(flag).equals(depthMask)) {
            depthMask = flag;
            GL11.glDepthMask(flag);
        }
    }

    public static void func_179143_c(int function) {
        if (depthFunc != function) {
            depthFunc = function;
            GL11.glDepthFunc(function);
        }
    }

    public static void func_179120_a(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (BLEND[0] != srcRgb || BLEND[1] != dstRgb || BLEND[2] != srcAlpha || BLEND[3] != dstAlpha) {
            BLEND[0] = srcRgb;
            BLEND[1] = dstRgb;
            BLEND[2] = srcAlpha;
            BLEND[3] = dstAlpha;
            GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        }
    }

    /**
     * Goes through glBlendFuncSeparate; the game calls glBlendFunc and caches only source and
     * destination.
     */
    public static void func_179112_b(int src, int dst) {
        func_179120_a(src, dst, src, dst);
    }

    public static void func_179092_a(int function, float reference) {
        if (alphaFunc != function || alphaRef != reference) {
            alphaFunc = function;
            alphaRef = reference;
            GL11.glAlphaFunc(function, reference);
        }
    }

    public static void func_179135_a(boolean red, boolean green, boolean blue, boolean alpha) {
        if (COLOR_MASK[0] != red || COLOR_MASK[1] != green || COLOR_MASK[2] != blue || COLOR_MASK[3] != alpha) {
            COLOR_MASK[0] = red;
            COLOR_MASK[1] = green;
            COLOR_MASK[2] = blue;
            COLOR_MASK[3] = alpha;
            GL11.glColorMask(red, green, blue, alpha);
        }
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
        if (COLOR[0] != red || COLOR[1] != green || COLOR[2] != blue || COLOR[3] != alpha) {
            COLOR[0] = red;
            COLOR[1] = green;
            COLOR[2] = blue;
            COLOR[3] = alpha;
            GL11.glColor4f(red, green, blue, alpha);
        }
    }
}
