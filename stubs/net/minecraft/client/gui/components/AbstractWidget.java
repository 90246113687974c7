// Stand-in for the host's net.minecraft.client.gui.components.AbstractWidget: a plain stand-in, not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public boolean f_93623_ = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn.
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Plain helper: the widget's label. */
    public Component getMessage() {
        return message;
    }

    /** Plain helper: the widget's left edge. */
    public int x() {
        return x;
    }

    /** Plain helper: the widget's top edge. */
    public int y() {
        return y;
    }

    /** Plain helper: the widget's height. */
    public int height() {
        return height;
    }

    /** Plain helper: the widget's tooltip, or null. */
    public Tooltip getTooltip() {
        return tooltip;
    }
}
