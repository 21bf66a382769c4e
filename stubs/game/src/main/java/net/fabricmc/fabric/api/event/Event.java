// Stand-in for Fabric API's event (not Fabric's code): listeners in order of registration, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class Event<T> {
    private final Function<T[], T> factory;
    private T[] listeners;
    private volatile T invoker;

    @SuppressWarnings("unchecked")
    Event(Class<T> type, Function<T[], T> factory) {
        this.factory = factory;
        listeners = (T[]) Array.newInstance(type, 0);
        invoker = factory.apply(listeners);
    }

    public T invoker() { return invoker; }

    public synchronized void register(T listener) {
        T[] grown = Arrays.copyOf(listeners, listeners.length + 1);
        grown[listeners.length] = listener;
        listeners = grown;
        invoker = factory.apply(grown);
    }
}
