// Stand-in for the chunk renderer's SodiumWorldRenderer: draws each terrain layer through its section manager.
package me.jellysquid.mods.sodium.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.terrain.DefaultTerrainRenderPasses;
import me.jellysquid.mods.sodium.client.render.chunk.terrain.TerrainRenderPass;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import org.mibevia.embeddium.render.ShaderModBridge;

public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;
    private ClientLevel level;
    private RenderSectionManager renderSectionManager;

    /** The renderer of the current level; its section manager is made anew when the level changes. */
    public static SodiumWorldRenderer instance() {
        if (instance == null) {
            instance = new SodiumWorldRenderer();
        }
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (instance.level != current) {
            instance.level = current;
            instance.renderSectionManager = current == null ? null : new RenderSectionManager();
        }
        return instance;
    }

    public void drawChunkLayer(RenderType renderLayer, PoseStack matrixStack, double x, double y, double z) {
        TerrainRenderPass pass = renderLayer == RenderType.m_110451_() ? DefaultTerrainRenderPasses.SOLID
                : renderLayer == RenderType.m_110463_() ? DefaultTerrainRenderPasses.CUTOUT : DefaultTerrainRenderPasses.TRANSLUCENT;
        ChunkRenderMatrices matrices = ChunkRenderMatrices.from(matrixStack);
        renderSectionManager.renderLayer(matrices, pass, x, y, z);
        if (ShaderModBridge.areShadersEnabled()) {
            // With a shader pack, the layer's far bands are drawn in a pass of their own.
            System.out.println("[sodium] " + pass.name() + " far bands:");
            renderSectionManager.renderLayer(matrices, pass, x, y, z);
        }
    }
}
