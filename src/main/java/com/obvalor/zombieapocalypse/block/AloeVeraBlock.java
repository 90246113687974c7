/*
 * Bush block whose overridden support check accepts the given state only when it is one of five
 * fixed block types.
 */
package com.obvalor.zombieapocalypse.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AloeVeraBlock extends BushBlock {
    public AloeVeraBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean m_6266_(
        final BlockState state,
        final BlockGetter level,
        final BlockPos position
    ) {
        // Only an exact match against these five blocks passes; no tags or block properties are
        // consulted.
        return state.m_60713_(Blocks.f_49992_)
            || state.m_60713_(Blocks.f_49993_)
            || state.m_60713_(Blocks.f_50493_)
            || state.m_60713_(Blocks.f_50440_)
            || state.m_60713_(Blocks.f_50546_);
    }
}
