// Stand-in for the host's net.minecraft.network.chat.Component: a plain stand-in, not the real class.
package net.minecraft.network.chat;

/** A chat text: literal or translatable, with siblings appended. */
public interface Component {
    /** The plain text of this component and its siblings. */
    String getString();

    /** literal. */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable. */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable with arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** empty. */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
