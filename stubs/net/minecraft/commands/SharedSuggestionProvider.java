// Stand-in for the host's net.minecraft.commands.SharedSuggestionProvider: a plain stand-in, not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** suggest: every candidate that the typed text starts, or starts a part of after '_', ':', '/' or '.'. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            if (matchesTypedText(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    /** suggest over an array. */
    static CompletableFuture<Suggestions> m_82967_(String[] candidates, SuggestionsBuilder builder) {
        return m_82970_(Arrays.asList(candidates), builder);
    }

    private static boolean matchesTypedText(String typed, String candidate) {
        for (int i = 0; i <= candidate.length(); i++) {
            if (candidate.startsWith(typed, i)) {
                return true;
            }
            i = indexOfSeparator(candidate, i);
            if (i < 0) {
                return false;
            }
        }
        return false;
    }

    private static int indexOfSeparator(String text, int from) {
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '_' || c == ':' || c == '/' || c == '.') {
                return i;
            }
        }
        return -1;
    }
}
