// Stand-in for other mods using the post-processing API: an effect that inverts the frame, and one that always fails.
package net.minecraft.client.main;

import net.irisshaders.iris.apiimpl.VintagePostProcessing;
import org.lwjgl.opengl.GL11;

final class PostEffects {
    private PostEffects() {
    }

    static void register(String effect) {
        switch (effect) {
            case "invert" -> VintagePostProcessing.INSTANCE.getApi().onFinalPassComplete("example:invert", frame -> {
                int copy = frame.copyColorTexture();
                System.out.println("[effect] invert: " + frame.getWidth() + "x" + frame.getHeight() + ", depth " + frame.getFinalDepthTexture()
                        + ", no-hand depth " + frame.getDepthTextureNoHand() + ", projection m00 " + frame.getProjectionMatrix().get(0)
                        + ", model-view m00 " + frame.getModelViewMatrix().get(0) + ", colour copy " + copy);
                frame.withNeutralState(() -> {
                    GL11.glEnable(GL11.GL_TEXTURE_2D);
                    GL11.glBindTexture(GL11.GL_TEXTURE_2D, copy);
                    GL11.glEnable(GL11.GL_COLOR_LOGIC_OP);
                    GL11.glLogicOp(GL11.GL_COPY_INVERTED);
                    frame.drawFullscreenQuad();
                });
                // left on outside the neutral scope: the final pass puts the frame's state back
                GL11.glEnable(GL11.GL_BLEND);
            });
            case "broken" -> VintagePostProcessing.INSTANCE.getApi().onFinalPassComplete("example:broken", frame -> {
                throw new IllegalStateException("broken effect");
            });
            default -> throw new IllegalArgumentException("Unknown post effect " + effect);
        }
    }
}
