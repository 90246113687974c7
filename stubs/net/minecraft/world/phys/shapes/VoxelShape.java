// Stand-in for the host's net.minecraft.world.phys.shapes.VoxelShape: a plain stand-in, not the real class.
package net.minecraft.world.phys.shapes;

// A block's collision shape; the stand-in only knows a full cube or nothing.
public final class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(true);
    private static final VoxelShape BLOCK = new VoxelShape(false);

    private final boolean empty;

    private VoxelShape(boolean empty) {
        this.empty = empty;
    }

    /**
     * Real code gets these shapes from Shapes, not VoxelShape.
     */
    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public boolean m_83281_() {
        return empty;
    }
}
