// Stand-in for the host's net.minecraftforge.eventbus.api.IEventBus: a plain stand-in, not the real class.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; any other object its instance methods. */
    void register(Object target);

    /** The event type is read from the method reference's parameter, so the consumer is serializable. */
    <T extends Event> void addListener(EventListener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<? super T> consumer);

    /** Delivers the event to every matching listener; returns whether it ended up cancelled. */
    boolean post(Event event);

    /** A listener given as a lambda or method reference whose event type can be read back. */
    @FunctionalInterface
    interface EventListener<T> extends Consumer<T>, Serializable {}
}
