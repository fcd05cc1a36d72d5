// Stand-in for Minecraft 1.20.1's RenderBuffers: the game's vertex buffers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    public final BufferBuilder entityBuilder = new BufferBuilder(256);
}
