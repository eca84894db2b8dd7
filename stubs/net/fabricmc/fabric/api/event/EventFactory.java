// Stand-in for Fabric API's EventFactory: events backed by an array of listeners.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

import net.fabricmc.fabric.impl.base.event.ArrayBackedEvent;

public final class EventFactory {
    private EventFactory() {
    }

    /** invokerFactory turns the current listeners into one invoker; it is rebuilt on every registration. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, T emptyInvoker, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, listeners -> listeners.length == 0 ? emptyInvoker
                : listeners.length == 1 ? listeners[0] : invokerFactory.apply(listeners));
    }
}
