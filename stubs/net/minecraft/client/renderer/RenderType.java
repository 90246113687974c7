// Stand-in for the host's net.minecraft.client.renderer.RenderType: a plain stand-in, not the real class.
package net.minecraft.client.renderer;

/**
 * Only cutout exists here; the host defines many render types.
 */
public class RenderType {
    private static final RenderType CUTOUT = new RenderType("cutout");

    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType m_110463_() {
        return CUTOUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
