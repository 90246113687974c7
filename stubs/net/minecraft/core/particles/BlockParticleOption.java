// Stand-in for the host's net.minecraft.core.particles.BlockParticleOption: a plain stand-in, not the real class.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    /** Plain helper: the particle type. */
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }

    /** Plain helper: the block state the particles show. */
    public BlockState getState() {
        return state;
    }
}
