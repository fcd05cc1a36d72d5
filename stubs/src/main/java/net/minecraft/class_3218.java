// Stand-in for Minecraft's (Fabric intermediary) ServerWorld: finds the nearest stronghold it holds.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_3218 extends class_1937 {
    public final List<class_2338> strongholds = new ArrayList<>();

    public class_3218() {
        super(false);
    }

    /** The nearest structure of the tag within the radius in chunks, or null. */
    public class_2338 method_8487(class_6862<?> structure, class_2338 pos, int radius, boolean skipReferenced) {
        return strongholds.stream().filter(found -> Math.abs(found.x() - pos.x()) <= radius * 16 && Math.abs(found.z() - pos.z()) <= radius * 16)
                .min(Comparator.comparingDouble(found -> Math.hypot(found.x() - pos.x(), found.z() - pos.z()))).orElse(null);
    }
}
