// Stand-in for the host's net.minecraft.world.effect.MobEffectCategory: a plain stand-in, not the real class.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
