// Stand-in for the host's com.mojang.brigadier.suggestion.Suggestion: a plain stand-in, not the real class.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final int end;
    private final String text;

    public Suggestion(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    /** The input with this suggestion written over its range. */
    public String apply(String input) {
        return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
    }

    @Override
    public String toString() {
        // Gives only the text; Brigadier's also shows the range.
        return text;
    }
}
