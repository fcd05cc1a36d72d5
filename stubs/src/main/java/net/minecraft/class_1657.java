// Stand-in for Minecraft's (Fabric intermediary) PlayerEntity: its position, held stack and the block it looks at.
package net.minecraft;

public class class_1657 extends class_1309 {
    private final class_1799 held;
    private final double x;
    private final double y;
    private final double z;
    public class_2338 lookingAt;

    public class_1657(class_1799 held, double x, double y, double z) {
        this.held = held;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Ignores the hand; the game keeps a separate stack per hand.
     */
    public class_1799 method_5998(class_1268 hand) {
        return held;
    }

    public void method_6019(class_1268 hand) {
        System.out.println("[player] starts using " + hand);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /**
     * Height is fixed at 1.8, while the game uses the entity's current height, which changes with
     * pose.
     */
    public double method_23323(double heightScale) {
        return y + 1.8 * heightScale;
    }

    public void method_7259(class_3445 stat) {
        System.out.println("[player] stat " + stat.name());
    }

    public void method_23667(class_1268 hand, boolean fromServer) {
        System.out.println("[player] swings " + hand);
    }
}
