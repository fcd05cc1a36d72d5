/*
 * Registers, through reflection on classes found via a given class loader, a dynamic proxy that
 * answers an external shader-accessor interface using three caller-supplied callbacks. register
 * fetches the injector's singleton and returns false without binding if an implementation for the
 * accessor interface is already bound. Otherwise it binds a new proxy, and every call on that
 * proxy goes to invoke. invoke dispatches on the method name alone, so any name it does not list
 * throws.
 */
package org.meldarix.celeritas.impl.compat.distanthorizons;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

public final class DhShaderAccessor implements InvocationHandler
{
    private static final String ACCESSOR = "com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.IIrisAccessor";
    private static final String MOD_ACCESSOR = "com.seibel.distanthorizons.core.wrapperInterfaces.modAccessor.IModAccessor";
    private static final String INJECTOR = "com.seibel.distanthorizons.core.dependencyInjection.ModAccessorInjector";

    private final BooleanSupplier shadersActive;
    private final BooleanSupplier shadowPass;
    /**
     * Applied to the first argument of the depth-texture method, which invoke passes as args[0]
     * without checking it.
     */
    private final ToIntFunction<Object> depthTexture;

    private DhShaderAccessor(BooleanSupplier shadersActive, BooleanSupplier shadowPass, ToIntFunction<Object> depthTexture)
    {
        this.shadersActive = shadersActive;
        this.shadowPass = shadowPass;
        this.depthTexture = depthTexture;
    }

    // Binds a proxy implementing DH's shader accessor interface, unless one is already bound.
    public static boolean register(ClassLoader loader, BooleanSupplier shadersActive, BooleanSupplier shadowPass,
            ToIntFunction<Object> depthTexture) throws ReflectiveOperationException
    {
        // Passing true runs the static initialisers of the looked-up classes, which is needed
        // before the injector's INSTANCE field is read.
        Class<?> accessor = Class.forName(ACCESSOR, true, loader);
        Class<?> injector = Class.forName(INJECTOR, true, loader);
        Object instance = injector.getField("INSTANCE").get(null);
        // A non-null result means an implementation is already bound, so that binding is kept and
        // false tells the caller nothing was registered.
        if (injector.getMethod("get", Class.class).invoke(instance, accessor) != null)
        {
            return false;
        }
        Object proxy = Proxy.newProxyInstance(loader, new Class<?>[] { accessor },
                new DhShaderAccessor(shadersActive, shadowPass, depthTexture));
        // getMethod matches the declared parameter types exactly, so bind is looked up with the
        // mod-accessor interface as its second type rather than the accessor class.
        injector.getMethod("bind", Class.class, Class.forName(MOD_ACCESSOR, true, loader)).invoke(instance, accessor, proxy);
        return true;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        return switch (method.getName())
        {
            case "getModName" -> "Pintonium";
            case "isShaderPackInUse" -> shadersActive.getAsBoolean();
            case "isRenderingShadowPass" -> shadowPass.getAsBoolean();
            case "isReverseZDuringShaders" -> false;
            case "getFramebufferDepthTextureId" -> depthTexture.applyAsInt(args[0]);
            case "finishDelayedSetup" -> null;
            case "getDelayedSetupComplete" -> true;
            // Equality and hashing both use proxy identity, which keeps them consistent with each
            // other.
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            case "toString" -> "Pintonium Distant Horizons shader accessor";
            default -> throw new UnsupportedOperationException("Unsupported DH shader accessor method: " + method);
        };
    }
}
