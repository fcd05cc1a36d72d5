// Stand-in for Minecraft 1.20.1's TextureManager: registers dynamic textures under generated names and releases them.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> prefixCounts = new HashMap<>();
    private final Map<String, DynamicTexture> textures = new HashMap<>();

    public ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int count = prefixCounts.merge(prefix, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + prefix + "_" + count);
        textures.put(location.toString(), texture);
        return location;
    }

    /**
     * Only forgets the entry; the game also closes the texture, freeing its GL name.
     */
    public void m_118513_(ResourceLocation location) {
        textures.remove(location.toString());
    }
}
