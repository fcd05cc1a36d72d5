package net.irisshaders.iris.apiimpl;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.meldarix.celeritas.api.v0.postprocess.PostProcessingApi;
import org.meldarix.celeritas.api.v0.postprocess.PostProcessingContext;

/**
 * Internal storage for post-processing callbacks registered through {@link PostProcessingApi}. Thread-safe so
 * registration may happen while dispatch is iterating. A throwing effect stays registered and the other effects
 * continue in registration order.
 */
public final class PostProcessingCallbacks implements PostProcessingApi {
    /**
     * Dispatch iterates a copy-on-write snapshot. An effect added during dispatch first runs next
     * time, and one removed mid-dispatch still runs this time.
     */
    private final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<>();
    private final BiConsumer<String, Throwable> errorHandler;

    public PostProcessingCallbacks(BiConsumer<String, Throwable> errorHandler) {
        this.errorHandler = Objects.requireNonNull(errorHandler, "errorHandler");
    }

    @Override
    public Registration onFinalPassComplete(String id, Consumer<PostProcessingContext> effect) {
        Objects.requireNonNull(id, "id");
        if (id.trim().isEmpty()) {
            throw new IllegalArgumentException("Effect id must not be empty");
        }
        Entry entry = new Entry(id, Objects.requireNonNull(effect, "effect"));
        entries.add(entry);
        // Entry has no equals, so this removes exactly this registration. Duplicate ids are
        // allowed, and each handle removes only its own entry.
        return () -> entries.remove(entry);
    }

    /**
     * Snapshot check so the caller can skip dispatch when no effect is registered.
     */
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Runs every registered effect once, in registration order, passing the callback supplied by the caller. The first
     * failure of each effect is reported; subsequent effects still run and the registration remains active.
     */
    public void dispatch(Consumer<Consumer<PostProcessingContext>> invoker) {
        for (Entry entry : entries) {
            try {
                invoker.accept(entry.effect);
            } catch (VirtualMachineError | ThreadDeath fatal) {
                throw fatal;
            } catch (Throwable failure) {
                // Set once per entry and never cleared, so a failing effect logs only its first
                // error.
                if (!entry.reportedFailure) {
                    entry.reportedFailure = true;
                    errorHandler.accept(entry.id, failure);
                }
            }
        }
    }

    private static final class Entry {
        private final String id;
        private final Consumer<PostProcessingContext> effect;
        private boolean reportedFailure;

        private Entry(String id, Consumer<PostProcessingContext> effect) {
            this.id = id;
            this.effect = effect;
        }
    }
}
