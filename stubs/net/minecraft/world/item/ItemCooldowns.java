// Stand-in for the host's net.minecraft.world.item.ItemCooldowns: a plain stand-in, not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** A player's per-item use cooldowns, counted in ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    public void m_41524_(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
