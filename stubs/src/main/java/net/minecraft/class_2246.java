// Stand-in for Minecraft's (Fabric intermediary) Blocks.
package net.minecraft;

import java.util.Map;

public class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", Map.of());
    public static final class_2333 field_10398 = new class_2333();
    public static final class_2248 field_10027 = new class_2248("end_portal", Map.of());
}
