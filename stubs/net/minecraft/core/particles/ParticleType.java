// Stand-in for the host's net.minecraft.core.particles.ParticleType: a plain stand-in, not the real class.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
