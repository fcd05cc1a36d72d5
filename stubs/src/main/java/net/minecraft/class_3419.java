// Stand-in for Minecraft's (Fabric intermediary) SoundCategory.
package net.minecraft;

public enum class_3419 {
    field_15254
}
