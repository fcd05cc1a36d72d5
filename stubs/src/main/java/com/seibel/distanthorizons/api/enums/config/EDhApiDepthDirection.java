// Stand-in for Distant Horizons' EDhApiDepthDirection.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiDepthDirection {
    FORWARD_Z, REVERSE_Z
}
