// Stand-in for Minecraft's (Fabric intermediary) SoundEvent.
package net.minecraft;

public record class_3414(String id) {
}
