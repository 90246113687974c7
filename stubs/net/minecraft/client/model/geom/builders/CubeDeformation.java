// Stand-in for the host's net.minecraft.client.model.geom.builders.CubeDeformation: a plain stand-in, not the real class.
package net.minecraft.client.model.geom.builders;

/**
 * One grow for all axes; the host keeps one per axis.
 */
public class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
