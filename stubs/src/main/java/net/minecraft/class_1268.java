// Stand-in for Minecraft's (Fabric intermediary) Hand.
package net.minecraft;

public enum class_1268 {
    field_5808
}
