// Stand-in for Vista's VistaLevelRenderer: renders a portal view of the level into a render target of its own.
package net.mehvahdjukaar.vista.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.lwjgl.opengl.GL11;

public class VistaLevelRenderer {
    public static void render(RenderTarget target, Camera camera, float frameTime) {
        renderLevel(Minecraft.m_91087_(), target, camera, frameTime);
    }

    /** Vista's own reduced render: its target cleared to the portal's dark tint. */
    public static void renderLevel(Minecraft minecraft, RenderTarget target, Camera camera, float frameTime) {
        target.m_83947_(true);
        GL11.glClearColor(0.1F, 0.0F, 0.2F, 1.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        minecraft.m_91385_().m_83947_(true);
    }
}
