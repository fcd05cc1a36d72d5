// Stand-in for Minecraft's (Fabric intermediary) BlockPattern, as the completed end portal frame: twelve frames with
// eyes ringing a 3x3 square, corners left out.
package net.minecraft;

public class class_2700 {
    public record class_2702(class_2338 frontTopLeft) {
        public class_2338 method_11715() {
            return frontTopLeft;
        }
    }

    /** The completed ring that the block at this position belongs to; its front-top-left is the ring's corner at +x +z. */
    public class_2702 method_11708(class_1937 world, class_2338 pos) {
        for (int x0 = pos.x() - 3; x0 <= pos.x() + 1; x0++) {
            for (int z0 = pos.z() - 3; z0 <= pos.z() + 1; z0++) {
                if (complete(world, x0, pos.y(), z0)) {
                    return new class_2702(new class_2338(x0 + 3, pos.y(), z0 + 3));
                }
            }
        }
        return null;
    }

    /** Whether every frame around the square from (x0, z0) to (x0 + 2, z0 + 2) holds an eye. */
    private static boolean complete(class_1937 world, int x0, int y, int z0) {
        for (int i = 0; i < 3; i++) {
            class_2338[] ring = {new class_2338(x0 + i, y, z0 - 1), new class_2338(x0 + i, y, z0 + 3),
                    new class_2338(x0 - 1, y, z0 + i), new class_2338(x0 + 3, y, z0 + i)};
            for (class_2338 frame : ring) {
                class_2680 state = world.method_8320(frame);
                if (!state.method_27852(class_2246.field_10398) || !Boolean.TRUE.equals(state.method_11654(class_2333.field_10958))) {
                    return false;
                }
            }
        }
        return true;
    }
}
