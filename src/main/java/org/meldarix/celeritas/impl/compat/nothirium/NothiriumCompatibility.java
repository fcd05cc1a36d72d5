/*
 * Checks whether a marker class resource is visible to a class loader and uses the result to
 * filter mixins. When the marker is present, only a fixed allow-list of mixin names is applied;
 * otherwise every mixin is. isPresent checks this class's own loader once and caches the result.
 */
package org.meldarix.celeritas.impl.compat.nothirium;

public final class NothiriumCompatibility
{
    public static final String MARKER = "meldexun/nothirium/mc/asm/NothiriumPlugin.class";
    private static final String MIXIN_PACKAGE = "org.meldarix.celeritas.mixin.";

    private NothiriumCompatibility()
    {
    }

    // Holder class so detection runs lazily on first use.
    private static final class Detection
    {
        /**
         * JVM class initialisation runs this exactly once, on the first isPresent call, and is
         * thread-safe.
         */
        private static final boolean PRESENT = detect(NothiriumCompatibility.class.getClassLoader());
    }

    public static boolean isPresent()
    {
        return Detection.PRESENT;
    }

    public static boolean detect(ClassLoader loader)
    {
        return loader != null && loader.getResource(MARKER) != null;
    }

    // When Nothirium is present, only the listed mixins are applied.
    public static boolean shouldApplyMixin(String name, boolean nothiriumPresent)
    {
        if (!nothiriumPresent)
        {
            return true;
        }
        // The package prefix is stripped before matching, so
        // org.meldarix.celeritas.mixin.core.MixinDirection becomes core.MixinDirection and passes;
        // names without the prefix are compared as given.
        String relative = name.startsWith(MIXIN_PACKAGE) ? name.substring(MIXIN_PACKAGE.length()) : name;
        return relative.equals("core.MixinDirection") ||
                relative.startsWith("core.collections.") ||
                relative.equals("features.mipmaps.TextureUtilMixin") ||
                relative.startsWith("compat.ironchest.");
    }
}
