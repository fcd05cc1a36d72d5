/*
 * Gives post-processing listeners the frame size and partial ticks, depth texture ids, camera
 * matrices as float buffers, a way to copy the color texture, scoped GL state setup and a
 * fullscreen quad draw.
 */
package org.meldarix.celeritas.api.v0.postprocess;

import java.nio.FloatBuffer;

public interface PostProcessingContext {
    int getWidth();

    int getHeight();

    float getPartialTicks();

    int getFinalDepthTexture();

    int getDepthTextureNoHand();

    FloatBuffer getProjectionMatrix();

    FloatBuffer getModelViewMatrix();

    int copyColorTexture();

    void withNeutralState(Runnable action);

    void withWorldState(Runnable action);

    void drawFullscreenQuad();
}
