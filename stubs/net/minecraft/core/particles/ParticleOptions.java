// Stand-in for the host's net.minecraft.core.particles.ParticleOptions: a plain stand-in, not the real class.
package net.minecraft.core.particles;

/** What a particle emission is made of; particles are never drawn by the stand-in. */
public interface ParticleOptions {
}
