// Stand-in for the host's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: a plain stand-in, not the real class.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final Map<String, IGuiOverlay> aboveAll = new LinkedHashMap<>();

    /**
     * Keyed by the bare id here; Forge prefixes the active mod's namespace.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (aboveAll.putIfAbsent(id, overlay) != null) {
            throw new IllegalStateException("Overlay already registered: " + id);
        }
    }

    /** Plain helper: the overlays drawn above all others, by id, in drawing order. */
    public Map<String, IGuiOverlay> overlays() {
        return aboveAll;
    }
}
