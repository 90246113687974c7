// Stand-in for the host's net.minecraft.client.gui.components.EditBox: a plain stand-in, not the real class.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Sets the text when the filter accepts it, cut to the maximum length, and tells the responder. */
    public void m_94144_(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            changed();
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Plain helper: the current text. */
    public String getValue() {
        return value;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
