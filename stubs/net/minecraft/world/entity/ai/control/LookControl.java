// Stand-in for the host's net.minecraft.world.entity.ai.control.LookControl: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns a mob's head (and body) toward a point it was told to look at. */
public class LookControl {
    protected final Mob mob;
    private boolean lookAtCooldown;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * The real control turns by at most maxYawChange and maxPitchChange per tick; this stub
     * ignores both and snaps to the target in one tick.
     */
    public void m_24950_(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = true;
    }

    public void m_24960_(Entity entity, float maxYawChange, float maxPitchChange) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), maxYawChange, maxPitchChange);
    }

    public boolean isLookingAtTarget() {
        return lookAtCooldown;
    }

    public void tick() {
        if (!lookAtCooldown) {
            return;
        }
        lookAtCooldown = false;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20188_();
        double dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5D || Math.abs(dy) > 1.0E-5D) {
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
            mob.m_5616_(yaw);
            mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        }
    }
}
