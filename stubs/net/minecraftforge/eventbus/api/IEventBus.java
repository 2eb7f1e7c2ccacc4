// Stand-in for Forge 47: an event bus. Listeners get every posted event of their type or a subtype of it.
// The mod bus takes only mod-bus events.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.fml.event.IModBusEvent;

public interface IEventBus {
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    void post(Event event);

    static IEventBus create(boolean modBus) {
        List<Consumer<Event>> listeners = new ArrayList<>();
        return new IEventBus() {
            @Override
            public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
                if (modBus && !IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException("Listener for " + type.getName() + " registered on the mod bus, which takes only IModBusEvent");
                }
                listeners.add(event -> {
                    if (type.isInstance(event)) {
                        listener.accept(type.cast(event));
                    }
                });
            }

            @Override
            public void post(Event event) {
                listeners.forEach(listener -> listener.accept(event));
            }
        };
    }
}
