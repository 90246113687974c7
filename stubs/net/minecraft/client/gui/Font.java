// Stand-in for the host's net.minecraft.client.gui.Font: a plain stand-in, not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** Every character is 6 pixels wide; drawing draws nothing. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public int m_92852_(Component text) {
        return text.getString().length() * CHAR_WIDTH;
    }

    public int m_92724_(FormattedCharSequence text) {
        return text.text().length() * CHAR_WIDTH;
    }

    /** Wraps the text at newlines and at word breaks so each line fits maxWidth. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        // Lines fit by character count, so maxWidth 100 gives 16 characters a line; Minecraft
        // measures each glyph instead.
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                    lines.add(FormattedCharSequence.forText(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
                while (line.length() > maxChars) {
                    lines.add(FormattedCharSequence.forText(line.substring(0, maxChars)));
                    line.delete(0, maxChars);
                }
            }
            lines.add(FormattedCharSequence.forText(line.toString()));
        }
        return lines;
    }

    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Nothing is drawn; the result is the x after the text.
        return (int) x + m_92724_(text);
    }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Nothing is drawn; the result is the x after the text.
        return (int) x + m_92852_(text);
    }

    public enum DisplayMode {
        NORMAL
    }
}
