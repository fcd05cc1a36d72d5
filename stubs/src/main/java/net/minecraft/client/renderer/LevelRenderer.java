// Stand-in for Minecraft 1.20.1's LevelRenderer: draws the terrain layers through the chunk renderer, then
// runs Flywheel's after-entities stage when Flywheel is installed.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.impl.event.RenderContextImpl;
import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class LevelRenderer {
    public void m_109599_(PoseStack poseStack, float partialTick, long finishNanos, boolean renderBlockOutline, Camera camera,
                          GameRenderer gameRenderer, Matrix4f projection) {
        Minecraft minecraft = Minecraft.m_91087_();
        Vector3f position = camera.m_90583_();
        SodiumWorldRenderer chunks = SodiumWorldRenderer.instance();
        // Only terrain layers here; the game's renderLevel also draws sky, entities, block
        // entities, particles, weather and clouds.
        for (RenderType layer : new RenderType[] {RenderType.m_110451_(), RenderType.m_110463_(), RenderType.m_110466_()}) {
            chunks.drawChunkLayer(layer, poseStack, position.x, position.y, position.z);
        }
        if (ModList.get().isLoaded("flywheel")) {
            VisualizationManager.get(minecraft.f_91073_).renderDispatcher().afterEntities(RenderContextImpl.create(
                    this, minecraft.f_91073_, minecraft.m_91269_(), poseStack, projection, camera, partialTick));
        }
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(partialTick));
        System.out.println("[game] level drawn; " + GameRenderer.glState());
    }
}
