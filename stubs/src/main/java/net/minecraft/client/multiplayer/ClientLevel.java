// Stand-in for Minecraft 1.20.1's ClientLevel: the joined dimension.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

public class ClientLevel implements BlockGetter {
    private final ResourceKey<ClientLevel> dimension;
    private final List<Entity> entities = new ArrayList<>();

    /**
     * The game's constructor also takes the connection, level data and dimension type.
     */
    public ClientLevel(String dimension) {
        this.dimension = new ResourceKey<>(new ResourceLocation(dimension));
    }

    public List<Entity> entities() {
        return entities;
    }

    public ResourceKey<ClientLevel> m_46472_() {
        return dimension;
    }
}
