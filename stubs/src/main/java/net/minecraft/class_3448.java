// Stand-in for Minecraft's (Fabric intermediary) StatType.
package net.minecraft;

public record class_3448<T>(String name) {
    public class_3445 method_14956(T value) {
        return new class_3445(name + ":" + value);
    }
}
