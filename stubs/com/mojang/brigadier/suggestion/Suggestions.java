// Stand-in for the host's com.mojang.brigadier.suggestion.Suggestions: a plain stand-in, not the real class.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static Suggestions empty() {
        return EMPTY;
    }

    public static CompletableFuture<Suggestions> emptyFuture() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several suggestion sets, dropping repeated texts and sorting by text. */
    public static Suggestions merge(List<Suggestions> all) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestions suggestions : all) {
            for (Suggestion suggestion : suggestions.getList()) {
                // Keeps only the first suggestion for each text, whatever its range; Brigadier's
                // merge widens every suggestion to one shared range and drops only exact
                // duplicates.
                byText.putIfAbsent(suggestion.getText(), suggestion);
            }
        }
        List<Suggestion> merged = new ArrayList<>(byText.values());
        merged.sort(Comparator.comparing(s -> s.getText().toLowerCase()));
        return new Suggestions(merged);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
