// Stand-in for Distant Horizons' DhApiRenderParam: what a LOD render pass is drawn with.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

import com.seibel.distanthorizons.api.objects.math.DhApiMat4f;

public class DhApiRenderParam {
    public final String renderPass;
    public final DhApiMat4f mcProjectionMatrix;
    public final DhApiMat4f mcModelViewMatrix;
    public final DhApiMat4f dhProjectionMatrix;
    public final DhApiMat4f dhModelViewMatrix;
    public final float nearClipPlane;
    public final float farClipPlane;
    public final int worldYOffset;

    public DhApiRenderParam(String renderPass, DhApiMat4f mcProjectionMatrix, DhApiMat4f mcModelViewMatrix, DhApiMat4f dhProjectionMatrix,
                            DhApiMat4f dhModelViewMatrix, float nearClipPlane, float farClipPlane, int worldYOffset) {
        this.renderPass = renderPass;
        this.mcProjectionMatrix = mcProjectionMatrix;
        this.mcModelViewMatrix = mcModelViewMatrix;
        this.dhProjectionMatrix = dhProjectionMatrix;
        this.dhModelViewMatrix = dhModelViewMatrix;
        this.nearClipPlane = nearClipPlane;
        this.farClipPlane = farClipPlane;
        this.worldYOffset = worldYOffset;
    }
}
