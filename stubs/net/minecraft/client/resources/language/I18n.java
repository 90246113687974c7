// Stand-in for the host's net.minecraft.client.resources.language.I18n: a plain stand-in, not the real class.
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/** The client's loaded language; a key it lacks translates to itself, formatted with the arguments. */
public class I18n {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    /** Plain helper for the client start: replaces the loaded language (key to pattern). */
    public static synchronized void loadLanguage(Map<String, String> translations) {
        LANGUAGE.clear();
        LANGUAGE.putAll(translations);
    }

    public static synchronized String m_118938_(String key, Object... args) {
        String pattern = LANGUAGE.getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    public static synchronized boolean m_118936_(String key) {
        return LANGUAGE.containsKey(key);
    }
}
