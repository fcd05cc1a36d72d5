// Stand-in for Minecraft's (Fabric intermediary) Vec3d.
package net.minecraft;

public record class_243(double x, double y, double z) {
}
