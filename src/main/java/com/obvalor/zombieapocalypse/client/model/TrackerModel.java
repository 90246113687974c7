/*
 * Poses a sixteen-part humanoid tracker model for rendering: createBodyLayer builds the bone tree
 * and cubes, and the constructor fetches the same bones by name into fields and a name-keyed map.
 * Each frame, m_6973_ clears the pose, picks a level-of-detail tier, then tries the named clips in
 * RefinedAnimationPlayer. When no clips are registered for "tracker", applyFallback builds the
 * pose from sine-style sway and limb swing instead. Both paths end by adding a weighted head and
 * neck turn through applyLook, which stacks on the clip or fallback pose because it uses +=.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.TrackerEntity;

import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class TrackerModel extends HierarchicalModel<TrackerEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "tracker"), "main");
    /**
     * Multiplies degree values into the radian angles that the part rotation fields hold.
     */
    private static final float DEG = 0.017453292F;

    private final ModelPart root;
    private final ModelPart pelvis;
    private final ModelPart spine;
    private final ModelPart chest;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart rightUpperArm;
    private final ModelPart rightForearm;
    private final ModelPart leftUpperArm;
    private final ModelPart leftForearm;
    private final ModelPart rightThigh;
    private final ModelPart rightShin;
    private final ModelPart rightFoot;
    private final ModelPart leftThigh;
    private final ModelPart leftShin;
    private final ModelPart leftFoot;
    private final Map<String, ModelPart> refinedParts;

    /**
     * Each lookup walks the same parent and child nesting that createBodyLayer defines, so a part
     * renamed or moved in one place must change in the other or the lookup fails.
     */
    public TrackerModel(ModelPart layerRoot) {
        this.root = layerRoot.m_171324_("root");
        this.pelvis = root.m_171324_("pelvis");
        this.spine = pelvis.m_171324_("spine");
        this.chest = spine.m_171324_("chest");
        this.neck = chest.m_171324_("neck");
        this.head = neck.m_171324_("head");
        this.rightUpperArm = chest.m_171324_("right_upper_arm");
        this.rightForearm = rightUpperArm.m_171324_("right_forearm");
        this.leftUpperArm = chest.m_171324_("left_upper_arm");
        this.leftForearm = leftUpperArm.m_171324_("left_forearm");
        this.rightThigh = pelvis.m_171324_("right_thigh");
        this.rightShin = rightThigh.m_171324_("right_shin");
        this.rightFoot = rightShin.m_171324_("right_foot");
        this.leftThigh = pelvis.m_171324_("left_thigh");
        this.leftShin = leftThigh.m_171324_("left_shin");
        this.leftFoot = leftShin.m_171324_("left_foot");
        // Keys must match the names in createBodyLayer, since the refined clips address bones
        // through this map; Map.ofEntries throws on a duplicate key, so a copy-pasted entry fails
        // at construction.
        this.refinedParts = Map.ofEntries(
                Map.entry("root", root), Map.entry("pelvis", pelvis), Map.entry("spine", spine),
                Map.entry("chest", chest), Map.entry("neck", neck), Map.entry("head", head),
                Map.entry("right_upper_arm", rightUpperArm), Map.entry("right_forearm", rightForearm),
                Map.entry("left_upper_arm", leftUpperArm), Map.entry("left_forearm", leftForearm),
                Map.entry("right_thigh", rightThigh), Map.entry("right_shin", rightShin), Map.entry("right_foot", rightFoot),
                Map.entry("left_thigh", leftThigh), Map.entry("left_shin", leftShin), Map.entry("left_foot", leftFoot));
    }

    /**
     * Offsets are relative to the parent bone, with negative y going up: the pelvis sits at y 12,
     * the spine 1.2 above it and the chest 6 above that, while each forearm pivots 6.5 below its
     * upper arm. Limbs mirror on x, with arms at plus or minus 4.75 on the chest and thighs at
     * plus or minus 2 on the pelvis.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition layerRoot = mesh.m_171576_();
        PartDefinition r = layerRoot.m_171599_("root", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The root bone carries no cubes and exists only as a common parent, so the whole body can
        // be addressed from one part.
        PartDefinition pelvis = r.m_171599_("pelvis", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-3.7F, -1.9F, -2.35F, 7.4F, 4.4F, 4.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 12.0F, 0.35F));
        PartDefinition spine = pelvis.m_171599_("spine", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-3.75F, -6.4F, -2.4F, 7.5F, 7.2F, 4.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -1.2F, 0.0F));
        PartDefinition chest = spine.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.25F, -4.0F, -2.45F, 8.5F, 5.8F, 4.7F, new CubeDeformation(0.0F))
                .m_171514_(16, 16).m_171488_(-4.7F, -2.3F, -2.3F, 9.4F, 2.1F, 4.35F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -6.0F, -0.2F));
        PartDefinition neck = chest.m_171599_("neck", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-1.65F, -2.05F, -1.6F, 3.3F, 3.6F, 3.5F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -3.15F, -0.4F));
        neck.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -7.5F, -3.8F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, -1.65F, -0.2F));
        PartDefinition rightUpperArm = chest.m_171599_("right_upper_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-2.9F, -0.7F, -1.95F, 3.8F, 7.7F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-4.75F, -1.5F, -0.2F));
        rightUpperArm.m_171599_("right_forearm", CubeListBuilder.m_171558_().m_171514_(40, 20).m_171488_(-1.94F, -0.4F, -1.9F, 3.9F, 8.4F, 4.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(-1.03F, 6.5F, -0.1F));
        PartDefinition leftUpperArm = chest.m_171599_("left_upper_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171480_().m_171488_(-0.9F, -0.7F, -1.95F, 3.8F, 7.7F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(4.75F, -1.5F, -0.2F));
        leftUpperArm.m_171599_("left_forearm", CubeListBuilder.m_171558_().m_171514_(32, 52).m_171480_().m_171488_(-1.96F, -0.4F, -1.9F, 3.9F, 8.4F, 4.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(1.03F, 6.5F, -0.1F));
        PartDefinition rightThigh = pelvis.m_171599_("right_thigh", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-1.9F, -0.5F, -2.25F, 3.9F, 6.7F, 4.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(-2.0F, 0.2F, -0.15F));
        PartDefinition rightShin = rightThigh.m_171599_("right_shin", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-1.9F, -0.55F, -2.0F, 3.9F, 6.9F, 4.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 5.95F, -0.25F));
        rightShin.m_171599_("right_foot", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.95F, -0.95F, -2.8F, 4.0F, 2.1F, 5.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 5.7F, -0.3F));
        PartDefinition leftThigh = pelvis.m_171599_("left_thigh", CubeListBuilder.m_171558_().m_171514_(16, 48).m_171480_().m_171488_(-2.0F, -0.5F, -2.25F, 3.9F, 6.7F, 4.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(2.0F, 0.2F, -0.15F));
        PartDefinition leftShin = leftThigh.m_171599_("left_shin", CubeListBuilder.m_171558_().m_171514_(16, 52).m_171480_().m_171488_(-2.0F, -0.55F, -2.0F, 3.9F, 6.9F, 4.1F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 5.95F, -0.25F));
        leftShin.m_171599_("left_foot", CubeListBuilder.m_171558_().m_171514_(16, 56).m_171480_().m_171488_(-2.05F, -0.95F, -2.8F, 4.0F, 2.1F, 5.2F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 5.7F, -0.3F));
        // The 64 by 64 size must match the texture that the offsets passed to m_171514_ point
        // into.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(TrackerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // All parts under root go through m_233569_ before any of the additive += changes below,
        // so those changes start from the same state each frame.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The tier both rescales the age fed to every clip and, inside applyRefined, turns hit
        // reactions off at tier 2 and above.
        int lod = InfectedAnimationLod.tier(entity);
        ageInTicks = InfectedAnimationLod.age(ageInTicks, lod);
        // A true result means a clip already posed the body, so the fallback must be skipped or
        // its offsets would be added on top.
        if (applyRefined(entity, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, lod)) {
            return;
        }
        applyFallback(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    /**
     * Choices are checked in priority order: death, then the two timed tracker actions, then
     * f_102608_, scent tracking, movement, investigation, and finally idle. The first match wins,
     * and every branch except death adds a look turn whose weight goes from 0.25 during a pack
     * signal to 0.82 when idle.
     */
    private boolean applyRefined(TrackerEntity entity, float movementAmount, float age, float yaw, float pitch, int lod) {
        if (!RefinedAnimationPlayer.available("tracker")) {
            return false;
        }
        // Movement above 1 is capped at 1, so the walk thresholds below compare against a value in
        // the range 0 to 1.
        float move = Mth.m_14036_(movementAmount, 0.0F, 1.0F);
        // Death returns before applyLook and the hit reaction, so a dying body follows the clip
        // alone, fitted to 20 ticks.
        if (entity.f_20919_ > 0) {
            RefinedAnimationPlayer.apply("tracker", "death", RefinedAnimationPlayer.fitToTicks("tracker", "death", entity.f_20919_, 20.0F), refinedParts, 1.0F);
            return true;
        }
        int action = entity.trackerAction();
        if (action == TrackerEntity.ACTION_PACK_SIGNAL) {
            // fitToTicks stretches the clip across the action's own tick length, so the pose
            // tracks the action's age rather than looping.
            RefinedAnimationPlayer.apply("tracker", "pack_signal", RefinedAnimationPlayer.fitToTicks("tracker", "pack_signal", entity.trackerActionAge(age), TrackerEntity.PACK_SIGNAL_TICKS), refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.25F);
        } else if (action == TrackerEntity.ACTION_SCENT_ACQUIRED) {
            RefinedAnimationPlayer.apply("tracker", "scent_acquired", RefinedAnimationPlayer.fitToTicks("tracker", "scent_acquired", entity.trackerActionAge(age), TrackerEntity.SCENT_ACQUIRED_TICKS), refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.28F);
        } else if (f_102608_ > 0.001F) {
            // f_102608_ is used as a fraction of the clip length; for example, 0.5 on a 1.2 second
            // clip samples the lunge at 0.6.
            float duration = RefinedAnimationPlayer.duration("tracker", "attack_lunge");
            RefinedAnimationPlayer.apply("tracker", "attack_lunge", f_102608_ * duration, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.35F);
        } else if (entity.isTrackingScent()) {
            // The walking clip starts at movement 0.025, just below the 0.03 used by the ordinary
            // walk branch, so slight drift while tracking a scent still reads as walking.
            String clip = move > 0.025F ? "tracking_walk" : "sniff_ground";
            // Age in ticks divided by 20 is the clip time; 40 ticks samples the clip at 2.0.
            RefinedAnimationPlayer.apply("tracker", clip, age / 20.0F, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.42F);
        } else if (move > 0.03F) {
            RefinedAnimationPlayer.apply("tracker", (entity.m_5912_() || entity.m_20142_()) ? "chase" : "walk", age / 20.0F, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.64F);
        } else if (entity.m_5448_() == null && entity.isInvestigating()) {
            RefinedAnimationPlayer.apply("tracker", "inspect_clue", RefinedAnimationPlayer.cycleTime("tracker", "inspect_clue", age / 20.0F), refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.40F);
        } else {
            RefinedAnimationPlayer.apply("tracker", "idle_alert", age / 20.0F, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.82F);
        }
        // Hit reactions are layered after the main clip, so they adjust the pose that clip already
        // set.
        if (lod < 2) RefinedAnimationPlayer.applyHitReaction("tracker", entity, age, refinedParts, 1.0F);
        return true;
    }

    /**
     * The head takes the full weighted yaw and 72 percent of the pitch; the neck takes only 18 and
     * 10 percent of them. With yaw 40 and weight 0.64, the head turns 25.6 degrees and the neck
     * 4.608 degrees, both in radians through DEG.
     */
    private void applyLook(float yaw, float pitch, float weight) {
        head.f_104204_ += yaw * DEG * weight;
        head.f_104203_ += pitch * DEG * 0.72F * weight;
        neck.f_104204_ += yaw * DEG * 0.18F * weight;
        neck.f_104203_ += pitch * DEG * 0.10F * weight;
    }

    /**
     * Used only when RefinedAnimationPlayer has no tracker clips: it adds a forward hunch along
     * the spine chain and then either a walk swing or a raised-arm stance.
     */
    private void applyFallback(TrackerEntity entity, float swing, float amount, float age, float yaw, float pitch) {
        float move = Mth.m_14036_(amount, 0.0F, 1.0F);
        float cycle = Mth.m_14089_(swing * 0.78F);
        // The m_19879_ term shifts each entity's phase by a different amount, so a group of
        // trackers standing together do not sway in step.
        float sway = Mth.m_14031_(age * 0.05F + entity.m_19879_() * 0.31F);
        // Base leans of 5, 10, 5, 7 and 4 degrees add up down the chain from pelvis to head,
        // because each part inherits its parent's rotation.
        pelvis.f_104203_ += (5.0F + sway) * DEG;
        spine.f_104203_ += (10.0F + sway * 1.2F) * DEG;
        chest.f_104203_ += (5.0F - sway * 0.5F) * DEG;
        neck.f_104203_ += (7.0F + sway * 2.0F) * DEG;
        head.f_104203_ += (4.0F + sway * 2.0F) * DEG;
        // This uses the same 0.03 movement threshold as the refined walk branch, so both paths
        // switch between stance and stride at the same speed.
        if (move > 0.03F) {
            // Thighs swing in opposite directions, scaled by movement; with cycle 1 and move 0.5,
            // the right thigh gains 15 degrees and the left loses 15.
            rightThigh.f_104203_ += cycle * 30.0F * DEG * move;
            leftThigh.f_104203_ -= cycle * 30.0F * DEG * move;
            // Arms keep a forward reach that the swing then changes; with cycle 1 and move 0.5,
            // the right arm gets minus 23 degrees and the left gets plus 2.
            rightUpperArm.f_104203_ += (-22.0F - cycle * 24.0F) * DEG * move;
            leftUpperArm.f_104203_ += (-18.0F + cycle * 22.0F) * DEG * move;
        } else {
            // Standing still, both arms and forearms are held at fixed raised angles, and no
            // scaling by movement is applied here.
            rightUpperArm.f_104203_ -= 20.0F * DEG;
            leftUpperArm.f_104203_ -= 18.0F * DEG;
            rightForearm.f_104203_ -= 22.0F * DEG;
            leftForearm.f_104203_ -= 20.0F * DEG;
        }
        applyLook(yaw, pitch, 0.80F);
    }
}
