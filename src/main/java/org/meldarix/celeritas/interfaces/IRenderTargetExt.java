package org.meldarix.celeritas.interfaces;

/** A framebuffer whose depth is a texture that shaders and effects can sample. */
public interface IRenderTargetExt {
    /** The depth texture's GL name, or a value of 0 or below when the framebuffer has none. */
    int getIris$depthTextureId();
}
