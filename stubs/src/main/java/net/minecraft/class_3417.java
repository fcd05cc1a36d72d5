// Stand-in for Minecraft's (Fabric intermediary) SoundEvents.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_15155 = new class_3414("entity.ender_eye.launch");
}
