// Stand-in for the host's net.minecraft.core.particles.SimpleParticleType: a plain stand-in, not the real class.
package net.minecraft.core.particles;

/** A particle type with no extra data: it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
