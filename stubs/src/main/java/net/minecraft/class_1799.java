// Stand-in for Minecraft's (Fabric intermediary) ItemStack: an item and a count.
package net.minecraft;

public class class_1799 {
    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public void method_57008(int amount, class_1309 entity) {
        method_7934(amount);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
