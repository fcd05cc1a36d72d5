// Stand-in for Forge's event bus: listeners get the events of the type they take.
package net.minecraftforge.eventbus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);

    static IEventBus create() {
        List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                listeners.add((Consumer<Event>) listener);
            }

            @Override
            public boolean post(Event event) {
                for (Consumer<Event> listener : listeners) {
                    try {
                        listener.accept(event);
                    } catch (ClassCastException exception) {
                        // A listener of another event type refuses the event at its entry; rethrow anything deeper.
                        StackTraceElement[] trace = exception.getStackTrace();
                        if (trace.length == 0 || !trace[0].getClassName().equals(getClass().getName())) {
                            throw exception;
                        }
                    }
                }
                return false;
            }
        };
    }
}
