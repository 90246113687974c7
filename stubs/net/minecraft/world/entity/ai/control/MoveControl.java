// Stand-in for the host's net.minecraft.world.entity.ai.control.MoveControl: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Steps a mob straight toward a wanted position for the tick it was set. */
public class MoveControl {
    protected final Mob mob;
    private boolean hasWanted;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private double speedModifier;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public void tick() {
        if (!hasWanted) {
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.m_20185_();
        double dz = wantedZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-3D) {
            return;
        }
        double step = Math.min(distance, speedModifier * mob.m_21133_(Attributes.f_22279_));
        // The real control sets the mob's speed and forward input and turns at most 90 degrees a
        // tick; this stub sets the velocity directly.
        mob.m_20334_(dx / distance * step, mob.m_20184_().f_82480_, dz / distance * step);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        if (wantedY > mob.m_20186_() + 0.5D && mob.m_20096_()) {
            mob.m_6862_(true);
        }
    }
}
