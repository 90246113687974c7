// Stand-in for the host's net.minecraft.core.particles.ParticleTypes: a plain stand-in, not the real class.
package net.minecraft.core.particles;

/**
 * Unlike the host's particle types, none of these is registered in a registry.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123753_ = new SimpleParticleType();
    public static final SimpleParticleType f_123759_ = new SimpleParticleType();
    public static final SimpleParticleType f_123783_ = new SimpleParticleType();
    public static final SimpleParticleType f_123790_ = new SimpleParticleType();
    public static final SimpleParticleType f_123792_ = new SimpleParticleType();
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>();
    public static final SimpleParticleType f_123796_ = new SimpleParticleType();
    public static final SimpleParticleType f_123797_ = new SimpleParticleType();
    public static final SimpleParticleType f_123798_ = new SimpleParticleType();
}
