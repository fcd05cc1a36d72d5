// Stand-in for Minecraft's (Fabric intermediary) EndPortalFrameBlock: the eye property and the completed ring pattern.
package net.minecraft;

import java.util.Map;

public class class_2333 extends class_2248 {
    public static final class_2746 field_10958 = new class_2746("eye");

    public class_2333() {
        super("end_portal_frame", Map.of(field_10958, false));
    }

    public static class_2700 method_10054() {
        return new class_2700();
    }
}
