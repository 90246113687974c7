// Stand-in for the host's net.minecraft.client.model.geom.PartPose: a plain stand-in, not the real class.
package net.minecraft.client.model.geom;

public final class PartPose {
    public static final PartPose f_171404_ = new PartPose(0, 0, 0, 0, 0, 0);

    public final float f_171405_;
    public final float f_171406_;
    public final float f_171407_;
    /**
     * The rotations are package-private here, while the real PartPose exposes them as public
     * fields.
     */
    final float xRot;
    final float yRot;
    final float zRot;

    private PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        this.f_171405_ = x;
        this.f_171406_ = y;
        this.f_171407_ = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    public static PartPose m_171419_(float x, float y, float z) {
        return new PartPose(x, y, z, 0, 0, 0);
    }

    public static PartPose m_171423_(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
