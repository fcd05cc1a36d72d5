// Stand-in for the chunk renderer's DefaultTerrainRenderPasses.
package me.jellysquid.mods.sodium.client.render.chunk.terrain;

public class DefaultTerrainRenderPasses {
    public static final TerrainRenderPass SOLID = new TerrainRenderPass("solid");
    public static final TerrainRenderPass CUTOUT = new TerrainRenderPass("cutout");
    public static final TerrainRenderPass TRANSLUCENT = new TerrainRenderPass("translucent");
}
