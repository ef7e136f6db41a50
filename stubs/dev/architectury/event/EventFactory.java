// Stand-in for Architectury's dev.architectury.event.EventFactory: events whose invoker runs the listeners in order
// and returns the first result that interrupts further evaluation (else pass).
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        // Architectury throws IllegalStateException here; this stub throws
        // IllegalArgumentException.
        if (typeGetter.length != 0) throw new IllegalArgumentException("leave the type getter empty");
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return new ResultEvent<>(type);
    }

    private static final class ResultEvent<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        ResultEvent(Class<T> type) {
            invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> method.getDeclaringClass() == Object.class
                            ? objectMethod(proxy, method, args) : invoke(method, args)));
        }

        private Object invoke(Method method, Object[] args) throws Throwable {
            for (T listener : listeners) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (result instanceof EventResult r && r.interruptsFurtherEvaluation()) return r;
            }
            return EventResult.pass();
        }

        private Object objectMethod(Object proxy, Method method, Object[] args) {
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> "EventInvoker[" + listeners.size() + " listeners]";
            };
        }

        @Override public T invoker() { return invoker; }

        @Override public void register(T listener) { listeners.add(listener); }
    }
}
