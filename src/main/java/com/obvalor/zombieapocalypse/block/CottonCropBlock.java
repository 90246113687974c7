package com.obvalor.zombieapocalypse.block;

import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Cotton planted from cotton seeds. It grows through the crop ages on random ticks; what a
 * harvested plant drops at each age comes from its block loot table.
 */
public final class CottonCropBlock extends CropBlock {
    /**
     * Adds no behavior of its own; age, growth and seed handling all come from CropBlock.
     */
    public CottonCropBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
