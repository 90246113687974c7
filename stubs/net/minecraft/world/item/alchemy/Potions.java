// Stand-in for the host's net.minecraft.world.item.alchemy.Potions: a plain stand-in, not the real class.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

public class Potions {
    /**
     * Only EMPTY and water are registered, unlike Minecraft.
     */
    private static final Map<String, Potion> BY_ID = new LinkedHashMap<>();

    /** No potion. */
    public static final Potion EMPTY = register("minecraft:empty");
    /** Plain water bottle. */
    public static final Potion f_43599_ = register("minecraft:water");

    private static Potion register(String id) {
        Potion potion = new Potion(id);
        BY_ID.put(id, potion);
        return potion;
    }

    /** The potion with the id, EMPTY when unknown. */
    public static Potion byId(String id) {
        return BY_ID.getOrDefault(id, EMPTY);
    }
}
