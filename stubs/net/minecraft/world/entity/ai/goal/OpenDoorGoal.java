// Stand-in for the host's net.minecraft.world.entity.ai.goal.OpenDoorGoal: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Opens doors along the mob's path. */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean m_8036_() {
        // Doors on a path are only known from computed paths, and pathfinding is not part of the stand-in.
        return false;
    }
}
