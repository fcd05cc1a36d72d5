// Stand-in for Distant Horizons' Forge entry: sets up its compatibility with other mods.
package com.seibel.distanthorizons.forge112;

import com.seibel.distanthorizons.core.dependencyInjection.ModAccessorInjector;
import com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.IIrisAccessor;

public class ForgeMain {
    public void initializeModCompat() {
        System.out.println("[distanthorizons] mod compat initialised; shader accessor: " + ModAccessorInjector.INSTANCE.get(IIrisAccessor.class));
    }
}
