// Stand-in for Minecraft 1.20.1's IntegratedServer: the singleplayer world being played.
package net.minecraft.client.server;

import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer {
    private final String levelName;

    public IntegratedServer(String levelName) {
        this.levelName = levelName;
    }

    public WorldData m_129910_() {
        return () -> levelName;
    }
}
