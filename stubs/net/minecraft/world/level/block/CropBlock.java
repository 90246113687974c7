// Stand-in for the host's net.minecraft.world.level.block.CropBlock: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

// A crop with ages 0 to 7 that grows one age on a random tick where the light above it is bright enough (growth speed factors are not modelled).
public class CropBlock extends BushBlock {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    /**
     * Unlike vanilla crops, which need farmland, this one stands on grass or dirt.
     */
    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties, AGE);
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.m_61143_(AGE);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge(state);
        if (age < getMaxAge() && level.m_46803_(pos.m_7494_()) >= 9) level.m_7731_(pos, getStateForAge(age + 1), 2);
    }

    public BlockState getStateForAge(int age) {
        return m_49966_().setValue(AGE, Math.max(0, Math.min(getMaxAge(), age)));
    }
}
