// Stand-in for the host's net.minecraftforge.common.ForgeConfigSpec: a plain stand-in, not the real class.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A tree of typed config entries with defaults, ranges and comments. Values live in a TOML-backed
 * config: defaults until a file is loaded, then the file's values (invalid ones corrected to the default).
 */
public class ForgeConfigSpec {
    private final Config spec;
    private final List<ConfigValue<?>> values;
    private CommentedConfig data;
    private Path file;

    private ForgeConfigSpec(Config spec, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.values = values;
        this.data = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            value.spec = this;
            data.set(value.path, value.valueSpec.defaultStored());
            data.setComment(value.path, value.valueSpec.fileComment());
        }
    }

    /** The entry tree: each leaf is the ValueSpec of one entry, looked up by its path. */
    public UnmodifiableConfig getSpec() { return spec.unmodifiable(); }

    public boolean isLoaded() { return file != null; }

    /** The file this spec was loaded from, or null before loading. */
    public Path getFile() { return file; }

    /**
     * Loads the values from a TOML file. Missing, mistyped or out-of-range values are replaced by
     * their default; the file is (re)written when it was missing or anything was corrected.
     */
    public synchronized void load(Path path) {
        CommentedFileConfig loaded = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        boolean changed = !Files.exists(path);
        if (!changed) {
            try {
                loaded.load();
            } catch (ParsingException e) {
                loaded.clear();
                changed = true;
            }
        }
        for (ConfigValue<?> value : values) {
            Object raw = loaded.get(value.path);
            Object fixed = value.valueSpec.correct(raw);
            if (!Objects.equals(raw, fixed)) {
                loaded.set(value.path, fixed);
                changed = true;
            }
            String comment = value.valueSpec.fileComment();
            if (comment != null && !comment.equals(loaded.getComment(value.path))) {
                loaded.setComment(value.path, comment);
                changed = true;
            }
        }
        this.data = loaded;
        this.file = path;
        for (ConfigValue<?> value : values) value.clearCache();
        if (changed) save();
    }

    /** Writes the current values (with comments) to the loaded file; does nothing before loading. */
    public synchronized void save() {
        // Before anything is loaded this stub returns without saving, whereas Forge's save fails
        // with an exception when no config has been assigned to the spec.
        if (file == null || !(data instanceof CommentedFileConfig fileConfig)) return;
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        fileConfig.save();
    }

    private Object read(List<String> path) { return data.get(path); }

    private void write(List<String> path, Object stored) { data.set(path, stored); }

    public static class Builder {
        private final Config spec = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final List<String> currentPath = new ArrayList<>();
        private final List<Integer> pushSizes = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            List<String> parts = split(path);
            currentPath.addAll(parts);
            pushSizes.add(parts.size());
            return this;
        }

        /**
         * Unlike Forge, whose pop() removes a single path segment, this stub removes every segment
         * added by the matching push, so push("a.b") followed by pop() returns straight to the
         * root.
         */
        public Builder pop() {
            if (pushSizes.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than are on the path");
            int size = pushSizes.remove(pushSizes.size() - 1);
            for (int i = 0; i < size; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), take(Boolean.class, null, defaultValue)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), take(Integer.class, new Range<>(Integer.class, min, max), defaultValue)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), take(Double.class, new Range<>(Double.class, min, max), defaultValue)));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), take(defaultValue.getDeclaringClass(), null, defaultValue)));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: still inside " + currentPath);
            return new ForgeConfigSpec(spec, List.copyOf(values));
        }

        private ValueSpec take(Class<?> clazz, Range<?> range, Object defaultValue) {
            ValueSpec valueSpec = new ValueSpec(comment, range, clazz, defaultValue);
            comment = null;
            return valueSpec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> entry = value;
            if (spec.contains(entry.path)) throw new IllegalArgumentException("Config entry defined twice: " + String.join(".", entry.path));
            spec.set(entry.path, entry.valueSpec);
            values.add(entry);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public V getMin() { return min; }

        public V getMax() { return max; }

        private boolean test(Object value) {
            if (!clazz.isInstance(value)) return false;
            V v = clazz.cast(value);
            return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        @Override
        public String toString() { return min + " ~ " + max; }
    }

    public static class ValueSpec {
        private final String comment;
        private final Range<?> range;
        private final Class<?> clazz;
        private final Object defaultValue;

        private ValueSpec(String comment, Range<?> range, Class<?> clazz, Object defaultValue) {
            this.comment = comment;
            this.range = range;
            this.clazz = clazz;
            this.defaultValue = defaultValue;
        }

        public String getComment() { return comment; }

        public Range<?> getRange() { return range; }

        public Object getDefault() { return defaultValue; }

        private Object stored(Object value) { return value instanceof Enum<?> e ? e.name() : value; }

        private Object defaultStored() { return stored(defaultValue); }

        /** The value in its stored form (Boolean, Integer, Double or enum name), or null if invalid. */
        private Object canonical(Object raw) {
            if (raw == null) return null;
            if (clazz == Boolean.class) return raw instanceof Boolean ? raw : null;
            if (clazz == Integer.class) {
                if (!(raw instanceof Integer || raw instanceof Long)) return null;
                long l = ((Number) raw).longValue();
                if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) return null;
                Integer v = (int) l;
                return range == null || range.test(v) ? v : null;
            }
            if (clazz == Double.class) {
                if (!(raw instanceof Number n)) return null;
                Double v = n.doubleValue();
                return range == null || range.test(v) ? v : null;
            }
            if (clazz.isEnum()) {
                String name = raw instanceof Enum<?> e ? e.name() : raw instanceof String s ? s : null;
                if (name == null) return null;
                for (Object constant : clazz.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(name)) return name;
                }
                return null;
            }
            return clazz.isInstance(raw) ? raw : null;
        }

        private Object correct(Object raw) {
            Object value = canonical(raw);
            return value != null ? value : defaultStored();
        }

        private String fileComment() {
            List<String> lines = new ArrayList<>();
            if (comment != null) lines.add(comment);
            if (range != null) lines.add("Range: " + range);
            if (clazz.isEnum()) {
                List<String> names = new ArrayList<>();
                for (Object constant : clazz.getEnumConstants()) names.add(((Enum<?>) constant).name());
                lines.add("Allowed Values: " + String.join(", ", names));
            }
            return lines.isEmpty() ? null : String.join("\n", lines);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final ValueSpec valueSpec;
        private ForgeConfigSpec spec;
        private volatile T cached;

        ConfigValue(List<String> path, ValueSpec valueSpec) {
            this.path = path;
            this.valueSpec = valueSpec;
        }

        public List<String> getPath() { return path; }

        @SuppressWarnings("unchecked")
        public T getDefault() { return (T) valueSpec.getDefault(); }

        public T get() {
            T value = cached;
            if (value == null) {
                // Before build() attaches the spec, only the default exists.
                Object raw = spec == null ? valueSpec.defaultStored() : spec.read(path);
                value = convert(raw == null ? valueSpec.defaultStored() : raw);
                cached = value;
            }
            return value;
        }

        public void set(T value) {
            // Once the spec is built, this stub's set writes into the in-memory defaults even
            // before load, while Forge throws because no config has been assigned yet; here a
            // later load replaces the written value with the file's value.
            if (spec == null) throw new IllegalStateException("Config value " + String.join(".", path) + " is not part of a built spec");
            spec.write(path, valueSpec.stored(value));
            cached = null;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) { return (T) raw; }

        void clearCache() { cached = null; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, ValueSpec valueSpec) { super(path, valueSpec); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, ValueSpec valueSpec) { super(path, valueSpec); }

        @Override
        protected Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, ValueSpec valueSpec) { super(path, valueSpec); }

        @Override
        protected Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, ValueSpec valueSpec) { super(path, valueSpec); }

        @Override
        protected T convert(Object raw) {
            T defaultValue = getDefault();
            if (raw instanceof Enum<?> e) return defaultValue.getDeclaringClass().cast(e);
            try {
                return Enum.valueOf(defaultValue.getDeclaringClass(), String.valueOf(raw));
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        }
    }
}
