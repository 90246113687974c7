// Stand-in for the host's net.minecraft.util.FormattedCharSequence: a plain stand-in, not the real class.
package net.minecraft.util;

/** A piece of laid-out text (one wrapped line); it keeps the plain text. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain text of this sequence. */
    String text();

    /** A sequence holding the given text. */
    static FormattedCharSequence forText(String text) {
        return () -> text;
    }
}
