// Stand-in for the host's net.minecraft.world.level.block.Rotation: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    // Turns a horizontal offset (x, z) about the origin: clockwise 90 maps (x, z) to (-z, x).
    public int[] rotateXZ(int x, int z) {
        return switch (this) {
            case CLOCKWISE_90 -> new int[] {-z, x};
            case CLOCKWISE_180 -> new int[] {-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[] {z, -x};
            default -> new int[] {x, z};
        };
    }
}
