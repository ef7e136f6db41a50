// Stand-in for Architectury's dev.architectury.event.Event: a listener list with an invoker.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    /**
     * Unlike Architectury, this stub has no unregister.
     */
    void register(T listener);
}
