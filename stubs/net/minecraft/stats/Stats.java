// Stand-in for the host's net.minecraft.stats.Stats: a plain stand-in, not the real class.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Stats {
    /** ITEM_USED: times each item was used. */
    public static final StatType<Item> f_12982_ = new StatType<>(new ResourceLocation("minecraft", "used"));

    private Stats() {
    }
}
