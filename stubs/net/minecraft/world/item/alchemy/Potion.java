// Stand-in for the host's net.minecraft.world.item.alchemy.Potion: a plain stand-in, not the real class.
package net.minecraft.world.item.alchemy;

/** A potion kind, known by its id. */
public class Potion {
    /**
     * Holds no effects, unlike Minecraft's potions.
     */
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
