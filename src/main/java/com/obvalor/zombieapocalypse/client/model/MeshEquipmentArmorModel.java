/*
 * Draws armor as raw mesh triangles instead of model cubes, on a humanoid skeleton whose seven
 * parts hold no cubes. Each render call looks the mesh up by visual id and draws only the groups
 * that belong to the armor type. Each group is drawn in the space of one inherited part, so
 * whatever pose those parts hold at render time moves its triangles. Colour arrives as 0–1 floats
 * and becomes 0–255 integers once per group.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;

import org.joml.Vector3f;

/**
 * Render-only armor model that emits the raw triangles of an
 * {@link EquipmentMeshLibrary} mesh, each group anchored to the matching
 * humanoid part and tinted with the given colour.
 */
public final class MeshEquipmentArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Key passed to EquipmentMeshLibrary.get; the mesh is looked up again on every render call
     * rather than held here.
     */
    private final String visualId;
    /**
     * Chooses which named mesh groups are drawn; a type with no case in the switch draws nothing.
     */
    private final ArmorItem.Type type;

    public MeshEquipmentArmorModel(String visualId, ArmorItem.Type type) {
        // The superclass receives a root whose parts are all empty, so the inherited parts add no
        // geometry of their own and serve only as anchors.
        super(emptyRoot());
        this.visualId = visualId;
        this.type = type;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                         float red, float green, float blue, float alpha) {
        EquipmentMeshLibrary.MeshData mesh = EquipmentMeshLibrary.get(visualId);
        switch (type) {
            // Group names are matched exactly, including case, against the names stored in the
            // mesh.
            case HELMET -> renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                    mesh, "Head", f_102808_);
            case CHESTPLATE -> {
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "Body", f_102810_);
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "RightArm", f_102811_);
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "LeftArm", f_102812_);
            }
            case LEGGINGS -> {
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "RightLeg", f_102813_);
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "LeftLeg", f_102814_);
            }
            // Boots reuse the two leg parts as anchors, so the foot groups must be authored in the
            // legs' local space.
            case BOOTS -> {
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "RightFoot", f_102813_);
                renderGroup(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha,
                        mesh, "LeftFoot", f_102814_);
            }
            default -> {}
        }
    }

    private static void renderGroup(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                                    float red, float green, float blue, float alpha,
                                    EquipmentMeshLibrary.MeshData mesh, String group, ModelPart anchor) {
        // A group with no triangles returns before the pose stack is touched, so there is nothing
        // to undo.
        List<EquipmentMeshLibrary.Triangle> triangles = mesh.group(group);
        if (triangles.isEmpty()) return;
        // Opened here and closed by m_85849_ after the loop, so the transform added by the
        // anchor's m_104299_ applies only to this group's vertices.
        poseStack.m_85836_();
        anchor.m_104299_(poseStack);
        PoseStack.Pose pose = poseStack.m_85850_();
        // Colour is converted once per group rather than once per vertex.
        int r = clampColor(red);
        int g = clampColor(green);
        int b = clampColor(blue);
        int a = clampColor(alpha);
        for (EquipmentMeshLibrary.Triangle triangle : triangles) {
            // All three corners share the triangle's face normal, so each triangle is shaded flat.
            Vector3f normal = triangle.normal();
            emit(consumer, pose, triangle.a(), normal, r, g, b, a, packedOverlay, packedLight);
            emit(consumer, pose, triangle.b(), normal, r, g, b, a, packedOverlay, packedLight);
            emit(consumer, pose, triangle.c(), normal, r, g, b, a, packedOverlay, packedLight);
        }
        poseStack.m_85849_();
    }

    private static void emit(VertexConsumer consumer, PoseStack.Pose pose, EquipmentMeshLibrary.Vertex vertex,
                              Vector3f normal, int r, int g, int b, int a, int overlay, int light) {
        Vector3f p = vertex.position();
        // The position goes through the pose's m_252922_ matrix and the normal through m_252943_,
        // so both follow the anchor part; m_5752_ closes the vertex.
        consumer.m_252986_(pose.m_252922_(), p.x, p.y, p.z)
                .m_6122_(r, g, b, a)
                .m_7421_(vertex.u(), vertex.v())
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z)
                .m_5752_();
    }

    /**
     * Maps 0–1 to 0–255. For example, 0.5 gives round(127.5) = 128, 1.2 gives 306 and clamps to
     * 255, and a negative value clamps to 0.
     */
    private static int clampColor(float value) {
        return Math.max(0, Math.min(255, Math.round(value * 255.0F)));
    }

    private static ModelPart emptyRoot() {
        Map<String, ModelPart> children = new HashMap<>();
        // HumanoidModel's constructor looks up these seven child names on the root, so each one
        // must exist; each gets an empty part with no cubes and no children.
        for (String name : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
            children.put(name, new ModelPart(List.of(), Map.of()));
        }
        return new ModelPart(List.of(), children);
    }
}
