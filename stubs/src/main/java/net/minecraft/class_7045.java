// Stand-in for Minecraft's (Fabric intermediary) StructureTags.
package net.minecraft;

public class class_7045 {
    public static final class_6862<Object> field_37040 = new class_6862<>("minecraft:eye_of_ender_located");
}
