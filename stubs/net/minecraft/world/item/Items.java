// Stand-in for the host's net.minecraft.world.item.Items: a plain stand-in, not the real class.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    /** Air: the item of the empty stack. */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** Potion bottle; which potion it holds is in its tag (see PotionUtils). */
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    // Plain: gunpowder, which the mod's gunpowder ores drop by their loot tables.
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));

    private static Item register(String path, Item item) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            ForgeRegistries.ITEMS.register(id, item);
        }
        return item;
    }
}
