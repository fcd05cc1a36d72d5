// Stand-in for Minecraft's (Fabric intermediary) Random.
package net.minecraft;

public class class_5819 {
    private final java.util.Random random = new java.util.Random(0L);

    public float method_43057() {
        return random.nextFloat();
    }
}
