package org.meldarix.celeritas.impl.compat.distanthorizons;

public final class DhFadeAlphaState {
    private DhFadeAlphaState() {}

    /**
     * Runs the render with alpha testing disabled unless a shader pack is active,
     * restoring the previous alpha test state afterwards.
     */
    public static void run(boolean shaderPackActive, AlphaState alpha, Runnable render) {
        // With a shader pack active, the alpha state is left untouched.
        if (shaderPackActive) {
            render.run();
            return;
        }

        // The previous state is restored in finally, so an exception from render still leaves
        // alpha testing as it was.
        boolean previous = alpha.isEnabled();
        alpha.setEnabled(false);
        try {
            render.run();
        } finally {
            alpha.setEnabled(previous);
        }
    }

    /**
     * Keeps run independent of GL, so any implementation can be passed in.
     */
    public interface AlphaState {
        boolean isEnabled();

        void setEnabled(boolean enabled);
    }
}
