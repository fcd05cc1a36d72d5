// Stand-in for Distant Horizons' IModAccessor: another mod's hooks, bound in the injector.
package com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor;

public interface IModAccessor {
    String getModName();
}
