// Stand-in for the host's net.minecraft.world.entity.MobCategory: a plain stand-in, not the real class.
package net.minecraft.world.entity;

/**
 * This stub has four values; vanilla also has water categories and gives each category its own
 * spawn cap.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    MISC
}
