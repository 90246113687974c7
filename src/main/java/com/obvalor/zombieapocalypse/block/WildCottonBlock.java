/*
 * Bush block like the aloe block, with its own fixed set of four accepted block types in the
 * overridden support check.
 */
package com.obvalor.zombieapocalypse.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class WildCottonBlock extends BushBlock {
    public WildCottonBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean m_6266_(
        final BlockState state,
        final BlockGetter level,
        final BlockPos position
    ) {
        // Three of these four types also appear in the aloe block's list; the last is accepted
        // only here.
        return state.m_60713_(Blocks.f_50440_)
            || state.m_60713_(Blocks.f_50493_)
            || state.m_60713_(Blocks.f_50546_)
            || state.m_60713_(Blocks.f_50599_);
    }
}
