// Stand-in for the host's net.minecraft.world.level.block.CropBlock: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

// A crop with ages 0 to 7; random-tick growth is engine work the stand-in does not run on its own.
public class CropBlock extends BushBlock {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties, AGE);
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.m_61143_(AGE);
    }

    public BlockState getStateForAge(int age) {
        return m_49966_().setValue(AGE, Math.max(0, Math.min(getMaxAge(), age)));
    }
}
