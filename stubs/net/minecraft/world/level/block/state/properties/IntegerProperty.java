// Stand-in for the host's net.minecraft.world.level.block.state.properties.IntegerProperty: a plain stand-in, not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name, List<Integer> values) {
        super(name, values);
    }

    public static IntegerProperty create(String name, int min, int max) {
        List<Integer> values = new ArrayList<>();
        // No range checks here; Minecraft rejects a min below 0 or a max not above min.
        for (int value = min; value <= max; value++) values.add(value);
        return new IntegerProperty(name, values);
    }
}
