// Stand-in for Minecraft's (Fabric intermediary) ServerPlayerEntity.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3222(class_1799 held, double x, double y, double z) {
        super(held, x, y, z);
    }
}
