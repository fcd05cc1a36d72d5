// Stand-in for Distant Horizons' IIrisAccessor: what it asks a shaders mod.
package com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor;

public interface IIrisAccessor extends IModAccessor {
    boolean isShaderPackInUse();

    boolean isRenderingShadowPass();

    int getFramebufferDepthTextureId(Object framebuffer);
}
