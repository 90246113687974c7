// Stand-in for the host's net.minecraft.client.model.geom.builders.LayerDefinition: a plain stand-in, not the real class.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int textureWidth;
    private final int textureHeight;

    private LayerDefinition(MeshDefinition mesh, int textureWidth, int textureHeight) {
        this.mesh = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    /** Plain helper: bakes a fresh ModelPart tree from the mesh. */
    public ModelPart bakeRoot() {
        // Unlike the host, texture size is not used.
        return mesh.m_171576_().bake();
    }
}
