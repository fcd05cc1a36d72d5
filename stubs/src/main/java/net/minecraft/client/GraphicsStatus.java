// Stand-in for Minecraft 1.20.1's GraphicsStatus.
package net.minecraft.client;

public enum GraphicsStatus {
    FAST, FANCY, FABULOUS
}
