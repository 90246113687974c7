// Stand-in for the host's net.minecraft.world.entity.ai.goal.FloatGoal: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Swims up while in water or lava. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_20072_() || mob.m_20077_();
    }

    @Override
    public void m_8037_() {
        // The host jumps on 80% of ticks.
        mob.m_6862_(true);
    }

    @Override
    public void m_8041_() {
        mob.m_6862_(false);
    }
}
