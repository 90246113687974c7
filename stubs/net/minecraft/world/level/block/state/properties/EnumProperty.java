// Stand-in for the host's net.minecraft.world.level.block.state.properties.EnumProperty: a plain stand-in, not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> type) {
        super(name, Arrays.asList(type.getEnumConstants()));
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type);
    }
}
