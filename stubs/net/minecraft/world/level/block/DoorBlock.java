// Stand-in for the host's net.minecraft.world.level.block.DoorBlock: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    /**
     * Only half is modelled; vanilla doors also have facing, open, hinge and powered.
     */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.create("half", DoubleBlockHalf.class);

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties, f_52730_);
        this.defaultState = defaultState.setValue(f_52730_, DoubleBlockHalf.LOWER);
    }
}
