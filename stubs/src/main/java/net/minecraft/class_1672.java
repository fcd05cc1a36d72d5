// Stand-in for Minecraft's (Fabric intermediary) EyeOfEnderEntity: where it is, what it carries, where it heads.
package net.minecraft;

public class class_1672 {
    private final class_243 pos;
    private class_1799 item;
    private class_2338 target;

    public class_1672(class_1937 world, double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    public void method_16933(class_1799 stack) {
        this.item = stack;
    }

    public void method_7478(class_2338 target) {
        this.target = target;
    }

    public class_243 method_19538() {
        return pos;
    }

    @Override
    public String toString() {
        return "eye of ender at " + pos.x() + "," + pos.y() + "," + pos.z() + " heading for " + target;
    }
}
