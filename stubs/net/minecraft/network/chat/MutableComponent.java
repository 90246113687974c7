// Stand-in for the host's net.minecraft.network.chat.MutableComponent: a plain stand-in, not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

/**
 * A component that can be extended. Its own text is either literal or a translation key with
 * arguments; styling is kept beside the text. Translations resolve through the loaded language
 * (see {@link #loadLanguage}); without one a translatable reads as its key followed by its arguments.
 */
public class MutableComponent implements Component {
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    /** Replaces the loaded language (translation key to pattern); an empty map means no language. */
    public static void loadLanguage(Map<String, String> translations) {
        synchronized (LANGUAGE) {
            LANGUAGE.clear();
            LANGUAGE.putAll(translations);
        }
    }

    /** append(String): appends a literal sibling. */
    public MutableComponent m_130946_(String literal) {
        return m_7220_(literal(literal));
    }

    /** append(Component). */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** withStyle(ChatFormatting): adds the formatting; the text stays the same. */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        style.add(formatting);
        return this;
    }

    /** The formatting applied to this component. */
    public Set<ChatFormatting> formatting() {
        return style;
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    private String ownText() {
        if (key == null) {
            return text;
        }
        String pattern;
        synchronized (LANGUAGE) {
            pattern = LANGUAGE.get(key);
        }
        // With no pattern loaded, this stub gives the key and its arguments in brackets, e.g.
        // "k[1, 2]". The public class shows only the key.
        if (pattern == null) {
            if (args.length == 0) {
                return key;
            }
            StringBuilder sb = new StringBuilder(key).append('[');
            for (int i = 0; i < args.length; i++) {
                sb.append(i > 0 ? ", " : "").append(argText(args[i]));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                sb.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            sb.append(index >= 0 && index < args.length ? argText(args[index]) : "");
        }
        return sb.append(pattern.substring(last)).toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
