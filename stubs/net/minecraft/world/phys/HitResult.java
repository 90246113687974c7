// Stand-in for the host's net.minecraft.world.phys.HitResult: a plain stand-in, not the real class.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** Where the hit happened. */
    public Vec3 m_82450_() {
        return location;
    }

    public abstract Type m_6662_();

    public enum Type { MISS, BLOCK, ENTITY }
}
