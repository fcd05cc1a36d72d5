// Stand-in for Minecraft's (Fabric intermediary) GameEvent.
package net.minecraft;

public record class_5712(String id) {
    public static final class_5712 field_28161 = new class_5712("projectile_shoot");

    public record class_7397(Object source) {
        public static class_7397 method_43285(Object source) {
            return new class_7397(source);
        }
    }
}
