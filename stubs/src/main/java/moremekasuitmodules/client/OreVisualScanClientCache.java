// Stand-in for More MekaSuit Modules' client cache of scanned ore clusters.
package moremekasuitmodules.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.Vec3d;

public class OreVisualScanClientCache {
    private static final List<Vec3d> CLUSTERS = new ArrayList<>();

    public static List<Vec3d> getClusters() {
        return CLUSTERS;
    }
}
