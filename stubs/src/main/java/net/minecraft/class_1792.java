// Stand-in for Minecraft's (Fabric intermediary) Item: what a use on a block or in the air does by default, and the
// player's raycast to the block it looks at.
package net.minecraft;

public class class_1792 {
    public static class class_1793 {
    }

    public class_1792(class_1793 settings) {
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    protected static class_3965 method_7872(class_1937 world, class_1657 user, class_3959.class_242 fluidHandling) {
        class_2338 target = user.lookingAt;
        return target == null ? new class_3965(class_239.class_240.field_1333, user.method_24515())
                : new class_3965(class_239.class_240.field_1332, target);
    }

    @Override
    public String toString() {
        return "ender_eye";
    }
}
