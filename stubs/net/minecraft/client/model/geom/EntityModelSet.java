// Stand-in for the host's net.minecraft.client.model.geom.EntityModelSet: a plain stand-in, not the real class.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Layer definitions by location; the host's own humanoid layers are present from the start. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /**
     * Only these six humanoid layers are present here, while the game's set holds every layer
     * definition and is refilled on each resource reload.
     */
    public EntityModelSet() {
        roots.put(ModelLayers.f_171162_, humanoid(0.0F, true));
        roots.put(ModelLayers.f_171164_, humanoid(0.5F, false));
        roots.put(ModelLayers.f_171165_, humanoid(1.0F, false));
        roots.put(ModelLayers.f_171223_, humanoid(0.0F, false));
        roots.put(ModelLayers.f_171226_, humanoid(0.5F, false));
        roots.put(ModelLayers.f_171227_, humanoid(1.0F, false));
    }

    /** Plain helper: adds or replaces the definition of a layer. */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    /** Plain helper (the host's bakeLayer): bakes the part tree of a registered layer. */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }

    private static LayerDefinition humanoid(float grow, boolean player) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeDeformation d = new CubeDeformation(grow);
        CubeDeformation outer = new CubeDeformation(grow + 0.25F);
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4, -8, -4, 8, 8, 8, d), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4, -8, -4, 8, 8, 8, new CubeDeformation(grow + 0.5F)), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-4, 0, -2, 8, 12, 4, d), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3, -2, -2, 4, 12, 4, d), PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171488_(-1, -2, -2, 4, 12, 4, d), PartPose.m_171419_(5, 2, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2, 0, -2, 4, 12, 4, d), PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-2, 0, -2, 4, 12, 4, d), PartPose.m_171419_(1.9F, 12, 0));
        // The player layer here keeps the mirrored right-limb textures for its left arm and left
        // leg, while the game's player mesh gives them their own offsets at 32,48 and 16,48.
        if (player) {
            root.m_171599_("ear", CubeListBuilder.m_171558_().m_171514_(24, 0).m_171488_(-3, -6, -1, 6, 6, 1, d), PartPose.f_171404_);
            root.m_171599_("cloak", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5, 0, -1, 10, 16, 1, d), PartPose.m_171419_(0, 0, 0));
            root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4, 0, -2, 8, 12, 4, outer), PartPose.f_171404_);
            root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(-3, -2, -2, 4, 12, 4, outer), PartPose.m_171419_(-5, 2, 0));
            root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1, -2, -2, 4, 12, 4, outer), PartPose.m_171419_(5, 2, 0));
            root.m_171599_("right_pants", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(-1.9F, 12, 0));
            root.m_171599_("left_pants", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(1.9F, 12, 0));
        }
        return LayerDefinition.m_171565_(mesh, 64, player ? 64 : 32);
    }
}
