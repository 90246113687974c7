// Stand-in for the host's net.minecraft.client.resources.language.I18n: a plain stand-in, not the real class.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

/** No language is loaded: a key translates to itself, formatted with the arguments. */
public class I18n {
    public static String m_118938_(String key, Object... args) {
        try {
            return String.format(key, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + key;
        }
    }

    public static boolean m_118936_(String key) {
        return false;
    }
}
