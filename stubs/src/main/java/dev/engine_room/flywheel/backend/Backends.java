// Stand-in for Flywheel 1.x's Backends: off, and instancing when it is supported.
package dev.engine_room.flywheel.backend;

import java.util.function.BooleanSupplier;

import dev.engine_room.flywheel.lib.util.ShadersModHelper;

public final class Backends {
    public record Backend(String name, BooleanSupplier supported) {
    }

    public static final Backend OFF = new Backend("off", () -> true);
    public static final Backend INSTANCING = new Backend("instancing", () -> !ShadersModHelper.isShaderPackInUse());

    public static Backend choose() {
        return INSTANCING.supported().getAsBoolean() ? INSTANCING : OFF;
    }
}
