// Stand-in for the mod launcher's class loader: every game and mod class passes through Mixin's transformer.
package launcher;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"org.spongepowered.",
            "org.objectweb.asm.", "com.llamalad7.mixinextras.", "launcher."};

    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.parent = parent;
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        try {
            return ClassLoader.getPlatformClassLoader().loadClass(name);
        } catch (ClassNotFoundException notPlatform) {
            // a game, mod or library class: defined here
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, LaunchService.readClass(parent, name));
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** A mod's jar is on the class path only when the mod is installed: Nothirium's classes stay hidden otherwise. */
    @Override
    public java.net.URL getResource(String name) {
        if (name.startsWith("meldexun/nothirium/") && !System.getProperty("fml.mods", "").matches("(.*,)?\\s*nothirium\\b.*")) {
            return null;
        }
        return super.getResource(name);
    }

    static byte[] read(InputStream input) throws IOException {
        try (InputStream stream = input) {
            return stream.readAllBytes();
        }
    }
}
