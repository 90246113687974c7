// Stand-in for the host's net.minecraftforge.eventbus.EventBus: a plain stand-in, not the real class.
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Matching listeners per event class, in delivery order; dropped whenever a listener is added. */
    private final Map<Class<?>, List<Listener>> byEventClass = new ConcurrentHashMap<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        // Unlike Forge, which scans public methods with getMethods, this stub takes every declared
        // method, private ones too through setAccessible, but none inherited from a superclass.
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take a single Event");
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            add(new Listener(annotation.priority(), annotation.receiveCanceled(), params[0], event -> invoke(method, receiver, event)));
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(EventListener<T> consumer) {
        addListener(EventPriority.NORMAL, false, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<? super T> consumer) {
        Consumer<? super T> handler = consumer;
        add(new Listener(priority, receiveCanceled, eventType, event -> ((Consumer<Event>) handler).accept(event)));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        byEventClass.clear();
    }

    /** Reads the parameter type of the lambda's target method from its serialized form. */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> eventTypeOf(EventListener<T> consumer) {
        try {
            Method writeReplace = consumer.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda lambda = (SerializedLambda) writeReplace.invoke(consumer);
            String signature = lambda.getInstantiatedMethodType();
            String descriptor = signature.substring(signature.indexOf('(') + 2, signature.indexOf(';'));
            return (Class<T>) Class.forName(descriptor.replace('/', '.'), false, consumer.getClass().getClassLoader());
        } catch (ReflectiveOperationException | ClassCastException | StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Cannot determine the event type of listener " + consumer, e);
        }
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = byEventClass.computeIfAbsent(event.getClass(), type -> {
            List<Listener> found = new ArrayList<>();
            for (Listener listener : listeners) {
                if (listener.eventType().isAssignableFrom(type)) found.add(listener);
            }
            found.sort(Comparator.comparing(Listener::priority));
            return List.copyOf(found);
        });
        for (Listener listener : matching) {
            if (event.isCanceled() && !listener.receiveCanceled()) continue;
            listener.handler().accept(event);
        }
        return event.isCanceled();
    }
}
