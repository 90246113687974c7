// Stand-in for the host's net.minecraft.nbt.TagParser: a plain stand-in, not the real class (reads SNBT as /give takes it).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads SNBT: compounds, lists, int and long arrays, quoted or bare strings, true/false as bytes, and numbers
 * with the suffixes b, s (kept as an int here), L, f and d; a bare whole number is an int, a bare decimal a double.
 */
public final class TagParser {
    private final String text;
    private int cursor;

    /** A reader over the text, starting at the given index. */
    public TagParser(String text, int start) {
        this.text = text;
        this.cursor = start;
    }

    /** The whole text as one compound; anything after it is an error. */
    public static CompoundTag parseTag(String text) {
        TagParser parser = new TagParser(text, 0);
        CompoundTag tag = parser.readCompound();
        parser.skipSpaces();
        if (parser.cursor < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    /** The index just after what has been read. */
    public int cursor() {
        return cursor;
    }

    public CompoundTag readCompound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (!tryRead('}')) {
            do {
                skipSpaces();
                String key = peek() == '"' || peek() == '\'' ? readQuoted() : readBare();
                if (key.isEmpty()) throw error("Expected key");
                expect(':');
                tag.m_128365_(key, readValue());
            } while (tryRead(','));
            expect('}');
        }
        return tag;
    }

    private Tag readValue() {
        skipSpaces();
        char first = peek();
        if (first == '{') return readCompound();
        if (first == '[') return readList();
        if (first == '"' || first == '\'') return StringTag.m_129297_(readQuoted());
        String bare = readBare();
        if (bare.isEmpty()) throw error("Expected value");
        return bareValue(bare);
    }

    private Tag readList() {
        expect('[');
        if (cursor + 1 < text.length() && text.charAt(cursor + 1) == ';' && "IL".indexOf(text.charAt(cursor)) >= 0) {
            char kind = text.charAt(cursor);
            cursor += 2;
            List<Long> values = new ArrayList<>();
            if (!tryRead(']')) {
                do {
                    String bare = readBare();
                    values.add(Long.parseLong(bare.endsWith("L") || bare.endsWith("l") ? bare.substring(0, bare.length() - 1) : bare));
                } while (tryRead(','));
                expect(']');
            }
            if (kind == 'I') return new ArrayTags.IntArrayTag(values.stream().mapToInt(Long::intValue).toArray());
            return new ArrayTags.LongArrayTag(values.stream().mapToLong(Long::longValue).toArray());
        }
        ListTag list = new ListTag();
        if (!tryRead(']')) {
            do {
                list.add(readValue());
            } while (tryRead(','));
            expect(']');
        }
        return list;
    }

    private static Tag bareValue(String bare) {
        if (bare.equals("true") || bare.equals("false")) return new NumericTag.ByteTag((byte) (bare.equals("true") ? 1 : 0));
        char suffix = Character.toLowerCase(bare.charAt(bare.length() - 1));
        String number = bare.substring(0, bare.length() - 1);
        try {
            switch (suffix) {
                case 'b': return new NumericTag.ByteTag(Byte.parseByte(number));
                case 's': return new NumericTag.IntTag(Short.parseShort(number));
                case 'l': return new NumericTag.LongTag(Long.parseLong(number));
                case 'f': return new NumericTag.FloatTag(Float.parseFloat(number));
                case 'd': return new NumericTag.DoubleTag(Double.parseDouble(number));
                default:
                    if (bare.matches("[-+]?\\d+")) return new NumericTag.IntTag(Integer.parseInt(bare));
                    if (bare.matches("[-+]?(\\d+\\.\\d*|\\.?\\d+)([eE][-+]?\\d+)?")) return new NumericTag.DoubleTag(Double.parseDouble(bare));
            }
        } catch (NumberFormatException ignored) {
            // Not a number after all: the host reads it as a bare string.
        }
        return StringTag.m_129297_(bare);
    }

    private String readQuoted() {
        char quote = text.charAt(cursor++);
        StringBuilder out = new StringBuilder();
        while (cursor < text.length()) {
            char c = text.charAt(cursor++);
            if (c == quote) return out.toString();
            // Any escaped character is kept here, while Minecraft rejects escapes other than a
            // backslash or the quote.
            if (c == '\\' && cursor < text.length()) c = text.charAt(cursor++);
            out.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String readBare() {
        skipSpaces();
        int start = cursor;
        while (cursor < text.length() && (Character.isLetterOrDigit(text.charAt(cursor)) || "._+-".indexOf(text.charAt(cursor)) >= 0)) cursor++;
        return text.substring(start, cursor);
    }

    private char peek() {
        return cursor < text.length() ? text.charAt(cursor) : '\0';
    }

    private void skipSpaces() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) cursor++;
    }

    private boolean tryRead(char c) {
        skipSpaces();
        if (peek() != c) return false;
        cursor++;
        return true;
    }

    private void expect(char c) {
        if (!tryRead(c)) throw error("Expected '" + c + "'");
    }

    /**
     * Minecraft's parser throws CommandSyntaxException instead.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + cursor + ": " + text);
    }
}
