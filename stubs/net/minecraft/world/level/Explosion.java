// Stand-in for the host's net.minecraft.world.level.Explosion: a plain stand-in, not the real class.
package net.minecraft.world.level;

import com.vinlanx.explosionoverhaul.api.IExplosionPower;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Explosion Overhaul, always present here, makes the explosion carry its power: its radius. */
public class Explosion implements IExplosionPower {
    private final Level level;
    private final Entity source;
    private final Vec3 position;
    private final float radius;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.position = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getExploder() {
        return source;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public float getPower() {
        return radius;
    }

    public Level getLevel() {
        return level;
    }
}
