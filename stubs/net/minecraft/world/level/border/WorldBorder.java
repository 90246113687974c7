// Stand-in for the host's net.minecraft.world.level.border.WorldBorder: a plain stand-in, not the real class.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/**
 * A fixed square in this stub: it never moves or changes size over time, and its edges are not
 * clamped to the absolute world limit as the game's are.
 */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    public double m_61955_() {
        return centerX - size / 2.0D;
    }

    public double m_61957_() {
        return centerX + size / 2.0D;
    }

    public double m_61956_() {
        return centerZ - size / 2.0D;
    }

    public double m_61958_() {
        return centerZ + size / 2.0D;
    }

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_()
                && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_();
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }
}
