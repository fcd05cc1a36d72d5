// Stand-in for Distant Horizons' GL render API definition: its own depth direction is reverse Z.
package com.seibel.distanthorizons.common.render.openGl;

import com.seibel.distanthorizons.api.enums.config.EDhApiDepthDirection;

public class GlDhRenderApiDefinition {
    public EDhApiDepthDirection getDepthDirection() {
        return EDhApiDepthDirection.REVERSE_Z;
    }
}
