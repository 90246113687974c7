// Stand-in for the host's net.minecraft.world.level.block.BedBlock: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends Block {
    public static final EnumProperty<BedPart> f_49440_ = EnumProperty.create("part", BedPart.class);

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties, f_49440_);
        this.defaultState = defaultState.setValue(f_49440_, BedPart.FOOT);
    }
}
