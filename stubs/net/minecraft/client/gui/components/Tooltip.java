// Stand-in for the host's net.minecraft.client.gui.components.Tooltip: a plain stand-in, not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** Plain helper: the tooltip text. */
    public Component getMessage() {
        return message;
    }
}
