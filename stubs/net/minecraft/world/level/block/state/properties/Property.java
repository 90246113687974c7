// Stand-in for the host's net.minecraft.world.level.block.state.properties.Property: a plain stand-in, not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    // Parses a value by its serialized name (as written in structure palettes); null when unknown.
    public T parseValue(String text) {
        for (T value : values) if (valueName(value).equals(text)) return value;
        return null;
    }

    public String valueName(T value) {
        return value.toString().toLowerCase(java.util.Locale.ROOT);
    }
}
