package net.irisshaders.iris.gl.shader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set of shader namespaces marked as exempt. Vista's namespace is exempt by default.
 */
public class ShaderExemptions {
    private static final Set<String> EXEMPT_NAMESPACES = ConcurrentHashMap.newKeySet();

    static {
        EXEMPT_NAMESPACES.add("vista");
    }

    private ShaderExemptions() {
    }

    public static void exempt(String namespace) {
        EXEMPT_NAMESPACES.add(namespace);
    }

    public static boolean isExempt(String namespace) {
        return EXEMPT_NAMESPACES.contains(namespace);
    }
}
