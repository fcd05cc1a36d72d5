// Stand-in for Minecraft's (Fabric intermediary) ItemUsageContext: an item used on a block.
package net.minecraft;

public record class_1838(class_1937 world, class_2338 pos, class_1799 stack) {
    public class_1937 method_8045() {
        return world;
    }

    public class_2338 method_8037() {
        return pos;
    }

    public class_1799 method_8041() {
        return stack;
    }
}
