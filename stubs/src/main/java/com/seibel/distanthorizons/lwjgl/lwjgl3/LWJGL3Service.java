// Stand-in for Distant Horizons' LWJGL 3 service: its GL calls.
package com.seibel.distanthorizons.lwjgl.lwjgl3;

import org.lwjgl.opengl.GL11;

public class LWJGL3Service {
    public void glDrawElements(int mode, int indexCount, int indexType, int indexOffset) {
        GL11.glDrawElements(mode, indexCount, indexType, indexOffset);
    }
}
