// Stand-in for the host's net.minecraft.world.phys.Vec2: a plain stand-in, not the real class.
package net.minecraft.world.phys;

/** A pair of floats; as a command source's rotation, x is the pitch and f_82471_ the yaw. */
public class Vec2 {
    public final float x;
    public final float f_82471_;

    public Vec2(float x, float y) {
        this.x = x;
        this.f_82471_ = y;
    }
}
