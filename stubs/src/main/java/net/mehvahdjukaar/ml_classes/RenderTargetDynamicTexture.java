// Stand-in for Vista's RenderTargetDynamicTexture: a texture drawn into through one target and read through another.
package net.mehvahdjukaar.ml_classes;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class RenderTargetDynamicTexture {
    private RenderTarget readTarget;
    private RenderTarget writeTarget;

    public RenderTargetDynamicTexture(int width, int height) {
        this.readTarget = new RenderTarget(width, height, false);
        this.writeTarget = new RenderTarget(width, height, false);
    }

    public RenderTarget readTarget() {
        return readTarget;
    }

    public RenderTarget writeTarget() {
        return writeTarget;
    }

    /** Makes what was drawn readable: the two targets change places. */
    public void swapBackToFront() {
        RenderTarget drawn = writeTarget;
        writeTarget = readTarget;
        readTarget = drawn;
    }
}
