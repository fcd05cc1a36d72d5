/*
 * Declares how callers register a listener, under an id, that receives a post-processing context
 * when a final pass completes; each registration is returned as a closeable handle.
 */
package org.meldarix.celeritas.api.v0.postprocess;

import java.util.function.Consumer;

public interface PostProcessingApi {
    Registration onFinalPassComplete(String id, Consumer<PostProcessingContext> listener);

    interface Registration extends AutoCloseable {
        /**
         * Redeclared without a throws clause, so callers can close a registration, including in
         * try-with-resources, without catching Exception.
         */
        @Override
        void close();
    }
}
