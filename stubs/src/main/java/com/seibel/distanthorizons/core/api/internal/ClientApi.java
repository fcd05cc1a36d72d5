// Stand-in for Distant Horizons' ClientApi: the fade passes that blend LODs into vanilla terrain.
package com.seibel.distanthorizons.core.api.internal;

import org.lwjgl.opengl.GL11;

public class ClientApi {
    public void renderFadeOpaque() {
        fade("opaque");
    }

    public void renderFadeTransparent() {
        fade("transparent");
    }

    /** Draws a fade quad with the alpha test as the game left it. */
    private void fade(String pass) {
        boolean alphaTest = GL11.glIsEnabled(GL11.GL_ALPHA_TEST);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 0.0F);
        GL11.glVertex2f(-1.0F, -1.0F);
        GL11.glVertex2f(1.0F, -1.0F);
        GL11.glVertex2f(1.0F, 1.0F);
        GL11.glVertex2f(-1.0F, 1.0F);
        GL11.glEnd();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        System.out.println("[distanthorizons] fade " + pass + " drawn with alpha test " + (alphaTest ? "on" : "off"));
    }
}
