// Stand-in for the host's net.minecraft.world.item.ItemNameBlockItem: a plain stand-in, not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item named as an item (e.g. seeds that plant a crop). */
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public String getDescriptionId() {
        return descriptionId("item");
    }
}
