// Stand-in for JourneyMap's journeymap.api.v2.common.event.impl.Event: listeners subscribed per mod.
package journeymap.api.v2.common.event.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(String modId, Consumer<T> listener) {
        listeners.add(listener);
    }

    /** JourneyMap fires the event: every listener, in subscription order. */
    public T invoke(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
        return event;
    }
}
