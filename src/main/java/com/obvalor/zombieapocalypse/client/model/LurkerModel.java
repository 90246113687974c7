/*
 * Builds and animates a thirteen-part humanoid mesh for LurkerEntity: createBodyLayer defines the
 * nested part tree and its texture sheet, the constructor looks up the same parts by name, and
 * m_6973_ poses them every frame. Each frame first resets every part. It then hands the whole pose
 * to RefinedAnimationPlayer keyframe clips when clips for "lurker" are available, or else falls
 * back to procedural helpers chosen by state in priority order: death, dormant, waking, then
 * active. The procedural helpers only add rotation and position offsets, so in the active state
 * the idle, locomotion or listening, look, attack and hurt layers can stack. The tier from
 * InfectedAnimationLod decides whether idle motion and hit reactions run.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.LurkerEntity;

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

public final class LurkerModel extends HierarchicalModel<LurkerEntity> {
    /**
     * Identifies this model's layer by the "zombieapocalypse" namespace, the "lurker" path and the
     * "main" layer name; createBodyLayer supplies the part tree that belongs under it.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "lurker"), "main");
    // Degrees to radians.
    private static final float DEG = 0.017453292F;

    /**
     * Top of the baked part tree, returned by m_142109_ and walked at the start of every m_6973_
     * call to reset all parts.
     */
    private final ModelPart root;
    /**
     * Direct handles to each part, so the pose helpers can edit angles and offsets without a name
     * lookup per frame. pelvis is the parent of spine and both thighs, so its offsets carry the
     * whole body with it.
     */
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
    private final ModelPart leftThigh;
    private final ModelPart leftShin;
    /**
     * Same thirteen parts keyed by the names used in createBodyLayer; this map is what the
     * RefinedAnimationPlayer calls receive.
     */
    private final java.util.Map<String, ModelPart> refinedParts;

    public LurkerModel(ModelPart root) {
        this.root = root;
        // Each lookup goes through the parent found just before it, so these names and this
        // nesting must follow the tree built in createBodyLayer.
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
        this.leftThigh = pelvis.m_171324_("left_thigh");
        this.leftShin = leftThigh.m_171324_("left_shin");
        // Map.ofEntries gives an unmodifiable map and throws on a repeated key, so two parts can
        // never share a name here.
        this.refinedParts = java.util.Map.ofEntries(
                java.util.Map.entry("pelvis", pelvis),
                java.util.Map.entry("spine", spine),
                java.util.Map.entry("chest", chest),
                java.util.Map.entry("neck", neck),
                java.util.Map.entry("head", head),
                java.util.Map.entry("right_upper_arm", rightUpperArm),
                java.util.Map.entry("right_forearm", rightForearm),
                java.util.Map.entry("left_upper_arm", leftUpperArm),
                java.util.Map.entry("left_forearm", leftForearm),
                java.util.Map.entry("right_thigh", rightThigh),
                java.util.Map.entry("right_shin", rightShin),
                java.util.Map.entry("left_thigh", leftThigh),
                java.util.Map.entry("left_shin", leftShin)
        );
    }

    /**
     * Builds the part tree: pelvis under the root, then spine, chest, neck and head in a chain,
     * arms hung from chest, and legs from pelvis. Each PartPose offset is relative to the parent's
     * pivot.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Pelvis pivot sits 12 units down from the root. Its second cube is a thinner, slightly
        // wider band that overlaps the first.
        PartDefinition pelvis = root.m_171599_("pelvis",
                CubeListBuilder.m_171558_()
                        .m_171514_(40, 70).m_171488_(-4.0F, -1.5F, -2.0F, 8.0F, 4.5F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(28, 102).m_171488_(-4.25F, 0.9F, -2.25F, 8.5F, 2.0F, 4.5F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));

        // Offsets add down the chain: spine at 12 - 1 = 11, chest at 11 - 7 = 4, neck at 4 - 3 = 1
        // and head at 1 - 1 = 0.
        PartDefinition spine = pelvis.m_171599_("spine",
                CubeListBuilder.m_171558_()
                        .m_171514_(16, 16).m_171488_(-4.0F, -8.0F, -2.0F, 8.0F, 8.5F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        PartDefinition chest = spine.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 70).m_171488_(-4.6F, -3.7F, -2.35F, 9.2F, 6.2F, 4.7F, new CubeDeformation(0.0F))
                        .m_171514_(0, 102).m_171488_(-4.85F, -1.0F, -2.5F, 9.7F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -7.0F, 0.0F));

        PartDefinition neck = chest.m_171599_("neck",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 70).m_171488_(-2.0F, -1.2F, -2.0F, 4.0F, 3.2F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -3.0F, 0.0F));

        // The head cube spans y from -8 to 0, so it sits wholly on one side of its pivot and turns
        // about its base.
        neck.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        // Arms mirror each other. The right pivot is at x = -5 with its cube from -3 to 1, and the
        // left is at x = 5 with its cube from -1 to 3, so each upper arm reaches outward from the
        // chest.
        PartDefinition rua = chest.m_171599_("right_upper_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 70).m_171488_(-3.0F, -1.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-5.0F, -1.0F, 0.0F));
        // The forearm pivot is 6.5 down the 8-tall upper arm and 1 unit inward, so bending it
        // hinges near the elbow.
        rua.m_171599_("right_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(78, 70).m_171488_(-2.0F, -0.5F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-1.0F, 6.5F, 0.0F));

        PartDefinition lua = chest.m_171599_("left_upper_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(96, 70).m_171488_(-1.0F, -1.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(5.0F, -1.0F, 0.0F));
        lua.m_171599_("left_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 86).m_171488_(-2.0F, -0.5F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(1.0F, 6.5F, 0.0F));

        // Thighs hang from pelvis at x = -2 and x = 2. Each shin pivots 4.3 down its 7-tall thigh.
        PartDefinition rt = pelvis.m_171599_("right_thigh",
                CubeListBuilder.m_171558_()
                        .m_171514_(18, 86).m_171488_(-2.0F, -2.5F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-2.0F, 0.0F, 0.0F));
        rt.m_171599_("right_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(36, 86).m_171488_(-2.0F, -0.8F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 4.3F, 0.0F));

        PartDefinition lt = pelvis.m_171599_("left_thigh",
                CubeListBuilder.m_171558_()
                        .m_171514_(54, 86).m_171488_(-2.0F, -2.5F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(2.0F, 0.0F, 0.0F));
        lt.m_171599_("left_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(72, 86).m_171488_(-2.0F, -0.8F, -2.0F, 4.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 4.3F, 0.0F));

        // Every texture offset used above has to stay within this 128 by 128 sheet.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(LurkerEntity entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float age,
                        float yaw,
                        float pitch) {
        // The helpers below only add to angles and offsets, so every part is put back to its
        // initial pose first. Without this, offsets would build up across frames.
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The detail tier is read once. age is then replaced by InfectedAnimationLod's adjusted
        // value, and every later phase uses that value.
        int lod = InfectedAnimationLod.tier(entity);
        age = InfectedAnimationLod.age(age, lod);
        // Keyframed clips take over when available; otherwise fall back to procedural posing.
        if (applyRefined(entity, limbSwingAmount, age, yaw, pitch, lod)) {
            return;
        }

        // Death takes precedence over dormancy and waking; each of these early returns skips look,
        // attack and hurt.
        if (entity.f_20919_ > 0) {
            applyDeath(entity.f_20919_);
            return;
        }

        if (entity.isDormant()) {
            applyDormant(entity, age);
            return;
        }

        // Fraction of the wake sequence done, clamped to 0..1. For example, a wakeAge of half of
        // WAKE_TICKS gives 0.5. Only a value below 1 keeps the wake pose.
        float wake = Mth.m_14036_(entity.wakeAge(age) / LurkerEntity.WAKE_TICKS, 0.0F, 1.0F);
        if (wake < 1.0F) {
            applyWake(wake);
            // Hit reactions run only at tiers 0 and 1, with the lower weight 0.72 while waking.
            if (lod < 2) {
                InfectedHitReactionAnimator.apply(entity, age, pelvis, spine, chest, neck, head,
                        null, rightUpperArm, leftUpperArm, rightThigh, leftThigh, 0.72F);
            }
            return;
        }

        // The idle layer runs before locomotion and is only added when secondaryDetail allows it
        // for this tier.
        if (InfectedAnimationLod.secondaryDetail(lod)) applyIdle(entity, age);

        // A clamped swing amount above 0.03 counts as moving. The same threshold picks the look
        // weight below.
        float move = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        if (move > 0.03F) {
            // Either of the two entity flags selects the faster, wider chase gait.
            applyLocomotion(entity.m_5912_() || entity.m_20142_(), limbSwing, move);
        } else if (entity.m_5448_() == null && entity.isInvestigating()) {
            applyListen(age);
        }

        // Look turning is damped to 0.68 of full weight while moving and 0.9 while still.
        applyLook(yaw, pitch, move > 0.03F ? 0.68F : 0.9F);

        // f_102608_ is treated as swing progress in 0..1. Values at or below 0.001 add no strike.
        if (f_102608_ > 0.001F) {
            applyAttack(f_102608_);
        }

        // The && short-circuit means the hit reaction animator is not called at all for tiers 2
        // and up.
        boolean contextualHit = lod < 2 && InfectedHitReactionAnimator.apply(entity, age, pelvis, spine, chest, neck, head,
                null, rightUpperArm, leftUpperArm, rightThigh, leftThigh, 0.96F);
        // The generic hurt flinch is only a fallback, used when the hit reaction animator returns
        // false, so the two never stack.
        if (lod < 2 && !contextualHit && entity.f_20916_ > 0) {
            applyHurt(entity.f_20916_, age);
        }
    }

    /**
     * Keyframe version of the same state order. It returns false only when no "lurker" clips are
     * available; every other path poses the model and returns true, so the procedural code in
     * m_6973_ is skipped.
     */
    private boolean applyRefined(LurkerEntity entity,
                                 float limbSwingAmount,
                                 float age,
                                 float yaw,
                                 float pitch,
                                 int lod) {
        if (!RefinedAnimationPlayer.available("lurker")) return false;
        float move = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        if (entity.f_20919_ > 0) {
            // The death clip is stretched by fitToTicks so that it is played over the f_20919_
            // counter against a span of 20 ticks.
            RefinedAnimationPlayer.apply("lurker", "death",
                    RefinedAnimationPlayer.fitToTicks("lurker", "death", entity.f_20919_, 20.0F), refinedParts, 1.0F);
            return true;
        }
        if (entity.isDormant()) {
            // Looping clips are driven by age / 20, which turns ticks into seconds at 20 ticks per
            // second. An alerted dormant Lurker switches to the dormant_alert clip.
            RefinedAnimationPlayer.apply("lurker", entity.isAlerted() ? "dormant_alert" : "dormant", age / 20.0F, refinedParts, 1.0F);
            if (lod < 2) {
                RefinedAnimationPlayer.applyHitReaction("lurker", entity, age, refinedParts, 0.72F);
            }
            return true;
        }
        float wake = Mth.m_14036_(entity.wakeAge(age) / LurkerEntity.WAKE_TICKS, 0.0F, 1.0F);
        if (wake < 1.0F) {
            // The wake clip is fitted to WAKE_TICKS the same way death is fitted to 20, so it ends
            // as wake reaches 1.
            RefinedAnimationPlayer.apply("lurker", "wake",
                    RefinedAnimationPlayer.fitToTicks("lurker", "wake", entity.wakeAge(age), LurkerEntity.WAKE_TICKS), refinedParts, 1.0F);
            if (lod < 2) {
                RefinedAnimationPlayer.applyHitReaction("lurker", entity, age, refinedParts, 0.72F);
            }
            return true;
        }
        // An attack in progress takes priority over movement and idle, and its look weight drops
        // to 0.42 so the head follows the strike clip more.
        if (f_102608_ > 0.001F) {
            float duration = RefinedAnimationPlayer.duration("lurker", "attack");
            // Progress in 0..1 times the clip length gives the clip time. For example, progress
            // 0.5 on a 1.2 second clip plays at 0.6 seconds.
            RefinedAnimationPlayer.apply("lurker", "attack", f_102608_ * duration, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.42F);
        } else if (move > 0.03F) {
            RefinedAnimationPlayer.apply("lurker", entity.m_5912_() || entity.m_20142_() ? "chase" : "stalk", age / 20.0F, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.68F);
        } else {
            boolean listening = entity.m_5448_() == null && entity.isInvestigating();
            String clip = listening ? "listen" : "idle";
            // Only the listen clip goes through cycleTime. idle receives the raw age in seconds.
            float time = listening ? RefinedAnimationPlayer.cycleTime("lurker", clip, age / 20.0F) : age / 20.0F;
            RefinedAnimationPlayer.apply("lurker", clip, time, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.9F);
        }
        // The hit reaction is layered at 0.96 on top of whichever active clip was chosen.
        if (lod < 2) {
        RefinedAnimationPlayer.applyHitReaction("lurker", entity, age, refinedParts, 0.96F);
        }
        return true;
    }

    /**
     * Hunched dormant pose. Both waves add m_19879_ into their phase, so Lurkers with different
     * values breathe and twitch out of step.
     */
    private void applyDormant(LurkerEntity entity, float age) {
        float breath = Mth.m_14031_(age * 0.040F + (float) entity.m_19879_() * 0.23F);
        // Multiplying a fast sine by a slow one makes twitches that fade in and out. The product
        // stays within -1..1.
        float twitch = Mth.m_14031_(age * 0.230F + (float) entity.m_19879_()) * Mth.m_14031_(age * 0.033F);

        // These base angles, without breath and twitch, are the start values that applyWake blends
        // from. Changing them without matching applyWake makes the pose jump when waking begins.
        pelvis.f_104203_ += (8.0F + breath * 0.5F) * DEG;
        pelvis.f_104204_ -= 2.0F * DEG;
        pelvis.f_104205_ += (-8.0F - breath * 0.5F) * DEG;
        pelvis.f_104201_ += 0.8F + breath * 0.06F;
        pelvis.f_104202_ += 0.5F;

        spine.f_104203_ += (20.0F + breath * 0.8F) * DEG;
        spine.f_104204_ -= 3.0F * DEG;
        spine.f_104205_ += (-10.0F - breath * 0.5F) * DEG;

        chest.f_104203_ += (12.0F + breath) * DEG;
        chest.f_104204_ -= 4.0F * DEG;
        chest.f_104205_ += (5.0F + breath * 0.6F) * DEG;

        neck.f_104203_ += (10.0F + twitch) * DEG;
        neck.f_104204_ += (-10.0F + twitch * 2.0F) * DEG;
        neck.f_104205_ += 8.0F * DEG;
        head.f_104203_ += (12.0F + twitch) * DEG;
        head.f_104204_ += (-16.0F + twitch * 3.0F) * DEG;
        head.f_104205_ += (13.0F + twitch) * DEG;

        rightUpperArm.f_104203_ -= 18.0F * DEG;
        rightUpperArm.f_104204_ -= 4.0F * DEG;
        rightUpperArm.f_104205_ += 20.0F * DEG;
        rightForearm.f_104203_ -= 28.0F * DEG;
        rightForearm.f_104205_ -= 8.0F * DEG;

        leftUpperArm.f_104203_ -= 35.0F * DEG;
        leftUpperArm.f_104204_ += 6.0F * DEG;
        leftUpperArm.f_104205_ -= 12.0F * DEG;
        leftForearm.f_104203_ -= 14.0F * DEG;
        leftForearm.f_104205_ += 9.0F * DEG;

        rightThigh.f_104203_ -= 24.0F * DEG;
        rightThigh.f_104204_ += 3.0F * DEG;
        rightThigh.f_104205_ += 8.0F * DEG;
        rightShin.f_104203_ += 30.0F * DEG;
        rightShin.f_104205_ -= 6.0F * DEG;

        leftThigh.f_104203_ += 20.0F * DEG;
        leftThigh.f_104204_ -= 3.0F * DEG;
        leftThigh.f_104205_ -= 13.0F * DEG;
        leftShin.f_104203_ -= 12.0F * DEG;
        leftShin.f_104205_ += 8.0F * DEG;

        // Alertness is added on top of the dormant pose, not put in its place.
        if (entity.isAlerted()) {
            applyDormantAlert(entity, age);
        }
    }

    /**
     * Lifts the head and turns it toward alertYawOffset, eased in over the first 7 units of
     * alertAge.
     */
    private void applyDormantAlert(LurkerEntity entity, float age) {
        // Smoothstep of alertAge / 7. For example, an alertAge of 3.5 gives t = 0.5, and
        // smooth(0.5) = 0.5, so half the lift and turn are applied.
        float enter = smooth(Mth.m_14036_(entity.alertAge(age) / 7.0F, 0.0F, 1.0F));
        float scan = Mth.m_14031_(age * 0.095F + (float) entity.m_19879_() * 0.17F);
        float micro = Mth.m_14031_(age * 0.410F + (float) entity.m_19879_()) * Mth.m_14031_(age * 0.053F);
        // The yaw offset is capped at ±55 degrees. At 55 the neck gains 55 × 0.34 = 18.7 degrees
        // and the head 55 × 0.72 = 39.6 degrees, before scan and the enter weight.
        float yaw = Mth.m_14036_(entity.alertYawOffset(), -55.0F, 55.0F);

        spine.f_104203_ -= enter * 2.5F * DEG;
        chest.f_104203_ -= enter * 3.0F * DEG;
        neck.f_104203_ -= enter * (5.0F + micro * 1.5F) * DEG;
        neck.f_104204_ += enter * (yaw * 0.34F + scan * 3.0F) * DEG;
        neck.f_104205_ -= enter * 2.5F * DEG;
        head.f_104203_ -= enter * (8.0F + micro * 2.0F) * DEG;
        head.f_104204_ += enter * (yaw * 0.72F + scan * 5.5F) * DEG;
        head.f_104205_ -= enter * (5.0F + scan * 1.5F) * DEG;

        rightUpperArm.f_104203_ -= enter * 2.0F * DEG;
        leftUpperArm.f_104203_ -= enter * 2.0F * DEG;
    }

    /**
     * Blends from the dormant pose toward an upright stance as t goes from 0 to 1, with two
     * one-shot head motions laid over it.
     */
    private void applyWake(float t) {
        float s = smooth(t);
        // A half sine over the first 0.2 of t. It rises to 1 at t = 0.1 and is back to 0 at t =
        // 0.2, giving a quick head jerk.
        float headSnap = Mth.m_14031_(Mth.m_14036_(t / 0.2F, 0.0F, 1.0F) * (float) Math.PI);
        // Zero until t = 0.18, then a half sine spread over the next 0.42. It peaks at t = 0.39
        // and ends at t = 0.6, so the head swings back after the snap.
        float settle = Mth.m_14031_(Mth.m_14036_((t - 0.18F) / 0.42F, 0.0F, 1.0F) * (float) Math.PI);

        // Each pair blends from the first value at s = 0 to the second at s = 1. For example,
        // pelvis pitch at s = 0.5 is 8 + (2 - 8) × 0.5 = 5 degrees.
        pelvis.f_104203_ += Mth.m_14179_(s, 8.0F, 2.0F) * DEG;
        pelvis.f_104204_ += Mth.m_14179_(s, -2.0F, 0.0F) * DEG;
        pelvis.f_104205_ += Mth.m_14179_(s, -8.0F, -2.0F) * DEG;
        pelvis.f_104201_ += Mth.m_14179_(s, 0.8F, 0.0F);
        pelvis.f_104202_ += Mth.m_14179_(s, 0.5F, 0.0F);

        spine.f_104203_ += Mth.m_14179_(s, 20.0F, 6.0F) * DEG;
        spine.f_104204_ += Mth.m_14179_(s, -3.0F, 0.0F) * DEG;
        spine.f_104205_ += Mth.m_14179_(s, -10.0F, -3.0F) * DEG;

        chest.f_104203_ += Mth.m_14179_(s, 12.0F, 3.0F) * DEG;
        chest.f_104204_ += Mth.m_14179_(s, -4.0F, 0.0F) * DEG;
        chest.f_104205_ += Mth.m_14179_(s, 5.0F, 2.0F) * DEG;

        neck.f_104203_ += (Mth.m_14179_(s, 10.0F, 2.0F) - headSnap * 5.0F + settle * 2.0F) * DEG;
        neck.f_104204_ += (Mth.m_14179_(s, -10.0F, -2.0F) - headSnap * 10.0F + settle * 6.0F) * DEG;
        neck.f_104205_ += Mth.m_14179_(s, 8.0F, 2.0F) * DEG;
        head.f_104203_ += (Mth.m_14179_(s, 12.0F, -2.0F) - headSnap * 10.0F + settle * 4.0F) * DEG;
        head.f_104204_ += (Mth.m_14179_(s, -16.0F, 0.0F) - headSnap * 26.0F + settle * 18.0F) * DEG;
        head.f_104205_ += (Mth.m_14179_(s, 13.0F, 2.0F) + headSnap * 8.0F - settle * 6.0F) * DEG;

        // The end values for the arms equal the base angles in applyIdle, as do the pelvis, spine,
        // chest and neck ends above, so those parts meet the idle pose as wake reaches 1.
        rightUpperArm.f_104203_ += Mth.m_14179_(s, -18.0F, -17.0F) * DEG;
        rightUpperArm.f_104205_ += Mth.m_14179_(s, 20.0F, 7.0F) * DEG;
        rightForearm.f_104203_ += Mth.m_14179_(s, -28.0F, -13.0F) * DEG;
        leftUpperArm.f_104203_ += Mth.m_14179_(s, -35.0F, -18.0F) * DEG;
        leftUpperArm.f_104205_ += Mth.m_14179_(s, -12.0F, -6.0F) * DEG;
        leftForearm.f_104203_ += Mth.m_14179_(s, -14.0F, -11.0F) * DEG;

        // Legs go from the folded dormant angles to a slight stride, and these end values also
        // match the starting leg angles in applyDeath.
        rightThigh.f_104203_ += Mth.m_14179_(s, -24.0F, 4.0F) * DEG;
        rightThigh.f_104204_ += Mth.m_14179_(s, 3.0F, 0.0F) * DEG;
        rightThigh.f_104205_ += Mth.m_14179_(s, 8.0F, 1.0F) * DEG;
        rightShin.f_104203_ += Mth.m_14179_(s, 30.0F, 6.0F) * DEG;
        leftThigh.f_104203_ += Mth.m_14179_(s, 20.0F, -4.0F) * DEG;
        leftThigh.f_104204_ += Mth.m_14179_(s, -3.0F, 0.0F) * DEG;
        leftThigh.f_104205_ += Mth.m_14179_(s, -13.0F, -1.0F) * DEG;
        leftShin.f_104203_ += Mth.m_14179_(s, -12.0F, -4.0F) * DEG;
    }

    /**
     * Slow standing motion made of breath, sway and twitch waves, each offset per entity by
     * m_19879_. The base arm angles double as the end values that applyWake blends toward.
     */
    private void applyIdle(LurkerEntity entity, float age) {
        float breath = Mth.m_14031_(age * 0.055F + (float) entity.m_19879_() * 0.21F);
        float sway = Mth.m_14031_(age * 0.028F + (float) entity.m_19879_() * 0.59F);
        float twitch = Mth.m_14031_(age * 0.310F + (float) entity.m_19879_()) * Mth.m_14031_(age * 0.047F);

        pelvis.f_104203_ += (2.0F + breath * 0.4F) * DEG;
        pelvis.f_104205_ += (-2.0F + sway * 0.7F) * DEG;
        // abs keeps the breathing bob on one side of the pivot and doubles its rate compared with
        // breath itself.
        pelvis.f_104201_ += Math.abs(breath) * 0.03F;

        spine.f_104203_ += (6.0F + breath) * DEG;
        spine.f_104205_ += (-3.0F + sway * 0.7F) * DEG;

        chest.f_104203_ += (3.0F + breath * 0.7F) * DEG;
        chest.f_104205_ += (2.0F + sway * 0.8F) * DEG;

        neck.f_104203_ += (2.0F + twitch * 0.7F) * DEG;
        neck.f_104204_ += (-2.0F + sway * 3.0F) * DEG;
        neck.f_104205_ += 2.0F * DEG;
        head.f_104203_ += (-2.0F + twitch * 1.5F) * DEG;
        head.f_104204_ += (-4.0F + sway * 8.0F + twitch * 3.0F) * DEG;
        head.f_104205_ += (4.0F + twitch * 1.5F) * DEG;

        rightUpperArm.f_104203_ += (-17.0F + breath * 2.0F) * DEG;
        rightUpperArm.f_104205_ += 7.0F * DEG;
        rightForearm.f_104203_ += (-13.0F + breath) * DEG;
        leftUpperArm.f_104203_ += (-18.0F - breath * 2.0F) * DEG;
        leftUpperArm.f_104205_ -= 6.0F * DEG;
        leftForearm.f_104203_ += (-11.0F - breath) * DEG;
    }

    /**
     * Gait driven by limbSwing. chase speeds up the phase and widens the swings, and amount scales
     * the swinging terms so the stride grows with speed.
     */
    private void applyLocomotion(boolean chase, float limbSwing, float amount) {
        // With the same limbSwing, a chase runs 1.05 / 0.72, or about 1.46, times as many cycles
        // as a stalk.
        float phase = limbSwing * (chase ? 1.05F : 0.72F);
        float cycle = Mth.m_14089_(phase);
        float side = Mth.m_14031_(phase);
        // The absolute sine peaks twice per cycle, so the body bobs once per step rather than once
        // per stride.
        float bounce = Math.abs(Mth.m_14031_(phase));
        float leg = chase ? 34.0F : 24.0F;
        float arm = chase ? 43.0F : 31.0F;

        // The base forward lean is not scaled by amount, so even a barely moving Lurker gets the
        // full hunch.
        pelvis.f_104203_ += (chase ? 8 : 5) * DEG;
        pelvis.f_104204_ += side * (chase ? 1.2F : 1.0F) * DEG * amount;
        pelvis.f_104205_ += side * (chase ? 3.0F : 2.2F) * DEG * amount;
        pelvis.f_104201_ += bounce * (chase ? 0.18F : 0.12F) * amount;

        spine.f_104203_ += (chase ? 11 : 9) * DEG;
        spine.f_104204_ += side * (chase ? 2.0F : 1.5F) * DEG * amount;
        spine.f_104205_ += (-4.0F + side * 2.0F) * DEG * amount;

        chest.f_104203_ += (chase ? 7 : 5) * DEG;
        chest.f_104204_ += side * (chase ? 2.0F : 1.5F) * DEG * amount;
        chest.f_104205_ += (3.0F + side * 1.5F) * DEG * amount;

        neck.f_104203_ += (chase ? 1 : 2) * DEG;
        neck.f_104204_ -= side * 2.5F * DEG * amount;
        head.f_104203_ += (chase ? -5 : -3) * DEG;
        head.f_104204_ -= side * 4.0F * DEG * amount;
        head.f_104205_ += (chase ? 3 : 4) * DEG;

        // The thighs take opposite signs of the same cosine. For example, with chase, cycle = 1
        // and amount = 0.5, the right thigh gains 17 degrees and the left loses 17.
        rightThigh.f_104203_ += cycle * leg * DEG * amount;
        leftThigh.f_104203_ -= cycle * leg * DEG * amount;
        rightShin.f_104203_ += (-2.0F - cycle * (chase ? 13 : 10)) * DEG * amount;
        leftShin.f_104203_ += (2.0F + cycle * (chase ? 13 : 10)) * DEG * amount;

        rightUpperArm.f_104203_ += (-18.0F - cycle * arm) * DEG * amount;
        leftUpperArm.f_104203_ += (-17.0F + cycle * (arm - 3.0F)) * DEG * amount;
        rightForearm.f_104203_ += (-13.0F - cycle * (chase ? 10 : 7)) * DEG * amount;
        leftForearm.f_104203_ += (-11.0F + cycle * (chase ? 10 : 7)) * DEG * amount;

        // Fixed outward splay of the upper arms, added at full strength whatever the speed.
        rightUpperArm.f_104205_ += 9.0F * DEG;
        leftUpperArm.f_104205_ -= 7.0F * DEG;
    }

    /**
     * Head tilt and turn toward one side while investigating. wave sets the slow scan, and snap
     * adds small jerks that fade in and out.
     */
    private void applyListen(float age) {
        float wave = Mth.m_14031_(age * 0.11F);
        float snap = Mth.m_14031_(age * 0.22F) * Mth.m_14031_(age * 0.037F);
        spine.f_104204_ += wave * 1.2F * DEG;
        chest.f_104204_ += (2.0F + wave * 2.0F) * DEG;
        neck.f_104203_ += (2.0F + wave * 1.5F) * DEG;
        neck.f_104204_ += (5.0F + wave * 6.0F) * DEG;
        neck.f_104205_ += (3.0F + snap * 1.5F) * DEG;
        head.f_104203_ += (-5.0F + snap * 3.0F) * DEG;
        head.f_104204_ += (10.0F + wave * 16.0F + snap * 6.0F) * DEG;
        head.f_104205_ += (-2.0F - wave * 5.0F) * DEG;
    }

    /**
     * Two-armed lunge. strike drives the body and peaks at half progress, while snap drives the
     * arms.
     */
    private void applyAttack(float progress) {
        float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
        float strike = Mth.m_14031_(clamped * (float) Math.PI);
        // sqrt makes snap peak earlier. sin(sqrt(p) × π) reaches 1 when p = 0.25, so the arms are
        // fully raised while the body is still leaning in.
        float snap = Mth.m_14031_(Mth.m_14116_(clamped) * (float) Math.PI);

        pelvis.f_104203_ += (5.0F + strike * 5.0F) * DEG;
        pelvis.f_104204_ += strike * 3.0F * DEG;
        pelvis.f_104205_ += (-2.0F + strike * 4.0F) * DEG;
        pelvis.f_104202_ += strike * 0.1F;
        spine.f_104203_ += (8.0F + strike * 8.0F) * DEG;
        spine.f_104204_ += strike * 4.0F * DEG;
        spine.f_104205_ += (-3.0F + strike * 5.0F) * DEG;
        chest.f_104203_ += (5.0F + strike * 9.0F) * DEG;
        chest.f_104204_ += strike * 7.0F * DEG;
        chest.f_104205_ += (2.0F + strike * 5.0F) * DEG;
        neck.f_104203_ -= strike * 5.0F * DEG;
        head.f_104203_ += (-3.0F - strike * 12.0F) * DEG;
        head.f_104204_ += strike * 5.0F * DEG;
        head.f_104205_ += (4.0F - strike * 6.0F) * DEG;

        // At snap = 1 the right upper arm pitches -24 - 68 = -92 degrees.
        rightUpperArm.f_104203_ += (-24.0F - snap * 68.0F) * DEG;
        rightUpperArm.f_104204_ += strike * 12.0F * DEG;
        rightUpperArm.f_104205_ += 8.0F * DEG;
        rightForearm.f_104203_ += (-15.0F - snap * 42.0F) * DEG;
        leftUpperArm.f_104203_ += (-20.0F - snap * 63.0F) * DEG;
        leftUpperArm.f_104204_ -= strike * 10.0F * DEG;
        leftUpperArm.f_104205_ -= 6.0F * DEG;
        leftForearm.f_104203_ += (-12.0F - snap * 39.0F) * DEG;
    }

    /**
     * Flinch scaled by the hurt counter. Larger counters give a stronger turn and roll, and the
     * head tips back by up to 14 degrees.
     */
    private void applyHurt(int hurt, float age) {
        // A hurt counter of 10 or more gives full strength. For example, 5 gives h = 0.5.
        float h = Mth.m_14036_(hurt / 10.0F, 0.0F, 1.0F);
        // Alternate the flinch direction between hits.
        float side = (((int) age + hurt) & 1) == 0 ? 1.0F : -1.0F;
        // side comes from the parity of the truncated age plus hurt. For example, age 41.3 with
        // hurt 7 gives 48, which is even, so side = 1; the next counter value flips it.
        pelvis.f_104203_ += (3.0F - h * 2.0F) * DEG;
        pelvis.f_104204_ += side * h * 4.0F * DEG;
        pelvis.f_104205_ += (-2.0F - side * h * 8.0F) * DEG;
        spine.f_104203_ += (7.0F - h * 4.0F) * DEG;
        spine.f_104204_ += side * h * 8.0F * DEG;
        spine.f_104205_ += (-3.0F - side * h * 10.0F) * DEG;
        chest.f_104203_ += (4.0F - h * 3.0F) * DEG;
        chest.f_104204_ += side * h * 6.0F * DEG;
        chest.f_104205_ += (2.0F - side * h * 8.0F) * DEG;
        neck.f_104204_ -= side * h * 7.0F * DEG;
        head.f_104203_ += (-2.0F + h * 14.0F) * DEG;
        head.f_104204_ -= side * h * 13.0F * DEG;
        head.f_104205_ += (4.0F + side * h * 11.0F) * DEG;
    }

    /**
     * Collapse over the death counter, eased so it starts and ends slowly. It holds at its final
     * pose once the counter reaches 30.
     */
    private void applyDeath(int death) {
        // For example, a counter of 15 gives t = 0.5, eased = 0.5, and a pelvis roll of -2 + 40 =
        // 38 degrees. At 30 or more the roll is 78 degrees.
        float t = Mth.m_14036_(death / 30.0F, 0.0F, 1.0F);
        float eased = t * t * (3.0F - 2.0F * t);
        pelvis.f_104203_ += (3.0F + eased * 31.0F) * DEG;
        pelvis.f_104204_ += eased * 2.0F * DEG;
        pelvis.f_104205_ += (-2.0F + eased * 80.0F) * DEG;
        pelvis.f_104201_ += eased * 1.6F;
        pelvis.f_104202_ += eased * 0.22F;
        spine.f_104203_ += (7.0F + eased * 25.0F) * DEG;
        spine.f_104205_ += (-3.0F + eased * 10.0F) * DEG;
        chest.f_104203_ += (4.0F + eased * 20.0F) * DEG;
        chest.f_104205_ += (2.0F + eased * 8.0F) * DEG;
        neck.f_104203_ += eased * 12.0F * DEG;
        head.f_104203_ += (-2.0F + eased * 22.0F) * DEG;
        head.f_104204_ -= eased * 20.0F * DEG;
        head.f_104205_ += (4.0F + eased * 36.0F) * DEG;

        rightUpperArm.f_104203_ += (-18.0F + eased * 62.0F) * DEG;
        rightUpperArm.f_104205_ += (7.0F + eased * 28.0F) * DEG;
        rightForearm.f_104203_ += (-13.0F + eased * 20.0F) * DEG;
        leftUpperArm.f_104203_ += (-18.0F + eased * 8.0F) * DEG;
        leftUpperArm.f_104205_ += (-6.0F - eased * 27.0F) * DEG;
        leftForearm.f_104203_ += (-11.0F - eased * 14.0F) * DEG;

        rightThigh.f_104203_ += (4.0F + eased * 24.0F) * DEG;
        rightShin.f_104203_ += (6.0F + eased * 10.0F) * DEG;
        leftThigh.f_104203_ += (-4.0F - eased * 22.0F) * DEG;
        leftShin.f_104203_ += (-4.0F - eased * 8.0F) * DEG;
    }

    /**
     * Spreads the look angles over the chest, neck and head. With weight 1 they take 0.08 + 0.18 +
     * 0.62 = 0.88 of the yaw. For example, yaw 40 at weight 0.9 turns the head 22.32 degrees.
     */
    private void applyLook(float yaw, float pitch, float weight) {
        chest.f_104204_ += yaw * DEG * 0.08F * weight;
        neck.f_104204_ += yaw * DEG * 0.18F * weight;
        head.f_104204_ += yaw * DEG * 0.62F * weight;
        head.f_104203_ += pitch * DEG * 0.66F * weight;
    }

    // Smoothstep easing.
    private static float smooth(float t) {
        // Maps 0 to 0 and 1 to 1 with zero slope at both ends. For example, 0.25 maps to 0.15625
        // and 0.5 to 0.5.
        return t * t * (3.0F - 2.0F * t);
    }
}
