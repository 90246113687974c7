// Stand-in for the host's net.minecraftforge.client.event.RegisterClientReloadListenersEvent: a plain stand-in, not the real class.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Plain helper: the recorded listeners, in order. */
    public List<PreparableReloadListener> listeners() {
        return listeners;
    }
}
