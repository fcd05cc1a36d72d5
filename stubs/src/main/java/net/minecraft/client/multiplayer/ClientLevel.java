// Stand-in for Minecraft 1.20.1's ClientLevel: the joined dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ClientLevel {
    private final ResourceKey<ClientLevel> dimension;

    public ClientLevel(String dimension) {
        this.dimension = new ResourceKey<>(new ResourceLocation(dimension));
    }

    public ResourceKey<ClientLevel> m_46472_() {
        return dimension;
    }
}
