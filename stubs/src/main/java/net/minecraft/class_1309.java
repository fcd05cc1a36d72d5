// Stand-in for Minecraft's (Fabric intermediary) LivingEntity.
package net.minecraft;

public class class_1309 {
}
