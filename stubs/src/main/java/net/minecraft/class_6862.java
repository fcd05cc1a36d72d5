// Stand-in for Minecraft's (Fabric intermediary) TagKey.
package net.minecraft;

public record class_6862<T>(String id) {
}
