// Stand-in for the host's net.minecraft.world.level.material.FluidState: a plain stand-in, not the real class.
package net.minecraft.world.level.material;

public class FluidState {
    // The stand-in world has no fluids, so every block carries this empty fluid state.
    public static final FluidState EMPTY = new FluidState();

    public boolean m_76178_() {
        return this == EMPTY;
    }
}
