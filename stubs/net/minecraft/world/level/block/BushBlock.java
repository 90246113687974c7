// Stand-in for the host's net.minecraft.world.level.block.BushBlock: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BushBlock extends Block {
    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    protected BushBlock(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    // Whether the plant may stand on the given ground block.
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos position) {
        // Vanilla also accepts coarse dirt, podzol and farmland; this stub does not.
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_);
    }

    // A plant survives where the block below is ground it may stand on.
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        BlockPos below = new BlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_());
        return m_6266_(level.m_8055_(below), level, below);
    }
}
