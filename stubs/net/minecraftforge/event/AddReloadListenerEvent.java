// Stand-in for the host's net.minecraftforge.event.AddReloadListenerEvent: a plain stand-in, not the real class.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** Posted when server data is (re)loaded; collects the listeners to run over the data packs. */
public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) { listeners.add(listener); }

    /** Plain getter for the launcher: the listeners in the order they were added. */
    public List<PreparableReloadListener> getListeners() { return Collections.unmodifiableList(listeners); }
}
