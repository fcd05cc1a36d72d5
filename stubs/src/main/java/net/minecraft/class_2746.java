// Stand-in for Minecraft's (Fabric intermediary) BooleanProperty.
package net.minecraft;

public record class_2746(String name) {
}
