// Stand-in for the host's com.mojang.brigadier.context.StringRange: a plain stand-in, not the real class.
package com.mojang.brigadier.context;

public record StringRange(int start, int end) {
    public static StringRange at(int pos) {
        return new StringRange(pos, pos);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    public String get(String input) {
        return input.substring(start, end);
    }
}
