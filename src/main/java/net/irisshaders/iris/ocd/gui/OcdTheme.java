/*
 * Static drawing helpers shared by the OCD screens: a full-screen gradient with 2-pixel accent
 * bars and an optional moving line, a square logo blit, and a severity-to-color mapping.
 */
package net.irisshaders.iris.ocd.gui;

import net.irisshaders.iris.ocd.OcdSettings;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

/** Small reusable drawing helpers for the OCD GUI surfaces. */
public final class OcdTheme {
    public static final ResourceLocation LOGO = new ResourceLocation("ocdshaders", "textures/gui/logo.png");

    private OcdTheme() {
    }

    public static void renderBackground(Screen screen, GuiGraphics graphics) {
        graphics.m_280024_(0, 0, screen.f_96543_, screen.f_96544_, 0xF0101016, 0xF0241833);
        graphics.m_280024_(0, 0, screen.f_96543_, 2, 0xFF7A4DA3, 0xFF211229);
        graphics.m_280024_(0, screen.f_96544_ - 2, screen.f_96543_, screen.f_96544_, 0xFF211229, 0xFF7A4DA3);
        if (!OcdSettings.get().reducedMotion) {
            long time = System.currentTimeMillis() / 35L;
            // Position advances one pixel per 35 ms and wraps over width+100. For width 300 it
            // runs from -50 to 349, so the line enters and leaves off-screen. Math.max keeps the
            // modulus at least 1.
            int sweep = (int) (time % Math.max(1, screen.f_96543_ + 100)) - 50;
            // The start color has a zero alpha byte, so the line fades in toward the end color.
            graphics.m_280024_(sweep, 0, sweep + 2, screen.f_96544_, 0x7A4DA3, 0x557A4DA3);
        }
    }

    public static void renderLogo(GuiGraphics graphics, int centerX, int y, int size) {
        // Draws the whole texture scaled to size by size, centered on centerX.
        graphics.m_280163_(LOGO, centerX - size / 2, y, 0.0F, 0.0F, size, size, size, size);
    }

    public static int severityColor(String severity) {
        // Any value other than PASS or WARNING, including unknown strings, falls to red.
        return switch (severity) {
            case "PASS" -> 0xFF66FF99;
            case "WARNING" -> 0xFFFFD166;
            default -> 0xFFFF6B6B;
        };
    }
}
