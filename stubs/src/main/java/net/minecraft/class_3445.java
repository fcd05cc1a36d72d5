// Stand-in for Minecraft's (Fabric intermediary) Stat.
package net.minecraft;

public record class_3445(String name) {
}
