// Stand-in for Distant Horizons' ModAccessorInjector: binds an accessor implementation to its interface.
package com.seibel.distanthorizons.core.dependencyInjection;

import java.util.HashMap;
import java.util.Map;

import com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.IModAccessor;

public class ModAccessorInjector {
    public static final ModAccessorInjector INSTANCE = new ModAccessorInjector();
    private final Map<Class<?>, IModAccessor> bound = new HashMap<>();

    public IModAccessor get(Class<?> type) {
        return bound.get(type);
    }

    public void bind(Class<?> type, IModAccessor accessor) {
        if (bound.containsKey(type)) {
            throw new IllegalStateException("An accessor is already bound for " + type.getName());
        }
        bound.put(type, accessor);
    }
}
