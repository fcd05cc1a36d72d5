// Stand-in for Forge's event bus: listeners get the events of the type they take.
package net.minecraftforge.eventbus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);

    static IEventBus create() {
        record Listener(Class<?> type, Consumer<Event> consumer) {}
        List<Listener> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
                listeners.add(new Listener(type, (Consumer<Event>) listener));
            }

            @Override
            public boolean post(Event event) {
                for (Listener listener : listeners) {
                    if (listener.type().isInstance(event)) {
                        listener.consumer().accept(event);
                    }
                }
                // Always false here, while Forge returns whether a cancelable event was canceled.
                return false;
            }
        };
    }
}
