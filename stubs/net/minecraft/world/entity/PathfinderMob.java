// Stand-in for the host's net.minecraft.world.entity.PathfinderMob: a plain stand-in, not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to places on its own. */
public class PathfinderMob extends Mob {
    /**
     * In this stub it adds nothing to Mob; vanilla adds walk-target scoring.
     */
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
