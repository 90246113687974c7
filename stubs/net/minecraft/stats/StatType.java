// Stand-in for the host's net.minecraft.stats.StatType: a plain stand-in, not the real class.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A kind of statistic kept per value (for example per item). */
public class StatType<T> {
    private final ResourceLocation id;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(ResourceLocation id) {
        this.id = id;
    }

    /** get(value): the one statistic for that value. */
    public synchronized Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
