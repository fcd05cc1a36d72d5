// Stand-in for Minecraft's (Fabric intermediary) Criteria: the used-ender-eye trigger, printed.
package net.minecraft;

public class class_174 {
    public static final class_174 field_1186 = new class_174();

    public void method_9157(class_3222 player, class_2338 pos) {
        System.out.println("[criterion] used_ender_eye, stronghold at " + pos);
    }
}
