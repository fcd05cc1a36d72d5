// Stand-in for the chunk renderer's TerrainRenderPass.
package me.jellysquid.mods.sodium.client.render.chunk.terrain;

public record TerrainRenderPass(String name) {
}
