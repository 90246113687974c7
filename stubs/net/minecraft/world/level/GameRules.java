// Stand-in for the host's net.minecraft.world.level.GameRules: a plain stand-in, not the real class.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    // Plain: the host's random tick speed rule, read by the level's random-tick pass (3 per section by default).
    public static final Key<IntegerValue> RANDOM_TICK_SPEED = m_46189_("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));
    // Plain: the host's mobGriefing rule, read by the stand-in's ForgeEventFactory.getMobGriefingEvent (on by default).
    public static final Key<BooleanValue> MOB_GRIEFING = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        synchronized (TYPES) {
            if (TYPES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
            TYPES.put(key, type);
        }
        return key;
    }

    // Rules registered after this GameRules was made get their default value on first read.
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T getRule(Key<T> key) {
        Value<?> value = rules.get(key);
        if (value == null) {
            Type<?> type;
            synchronized (TYPES) {
                type = TYPES.get(key);
            }
            // Minecraft gives null here instead of throwing, also for rules registered after the
            // GameRules was made.
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + key);
            value = type.createRule();
            rules.put(key, value);
        }
        return (T) value;
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    // Plain lookup of a registered rule by its name, for commands of the launcher; null when unknown.
    public static Key<?> keyByName(String name) {
        synchronized (TYPES) {
            for (Key<?> key : TYPES.keySet()) if (key.getId().equals(name)) return key;
        }
        return null;
    }

    // Plain level.dat support: every rule read or set so far, by name, as its serialized text.
    public synchronized net.minecraft.nbt.CompoundTag save() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // Minecraft writes every registered rule; rules never read or set are left out here.
        for (Map.Entry<Key<?>, Value<?>> entry : rules.entrySet()) tag.m_128359_(entry.getKey().getId(), entry.getValue().serialize());
        return tag;
    }

    // Plain level.dat support: sets each known rule named in the tag; unknown names are skipped.
    public void load(net.minecraft.nbt.CompoundTag tag) {
        for (String name : tag.keySet()) {
            Key<?> key = keyByName(name);
            if (key != null) getRule(key).setFromString(tag.m_128461_(name));
        }
    }

    public enum Category {
        PLAYER, UPDATES, CHAT, DROPS, MISC, MOBS, SPAWNING
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key<?> key && key.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        public Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public T createRule() {
            return factory.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
        // Sets the value from its text form, as a /gamerule command would.
        public abstract void setFromString(String text);

        public abstract String serialize();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }

        @Override
        public void setFromString(String text) {
            this.value = Boolean.parseBoolean(text);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }

        @Override
        public void setFromString(String text) {
            // Bad or empty text throws NumberFormatException; Minecraft's parse logs it and gives
            // 0.
            this.value = Integer.parseInt(text.trim());
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }
    }
}
