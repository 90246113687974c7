/*
 * Poses a humanoid runner model each frame, using either clips from RefinedAnimationPlayer or
 * procedural formulas when no runner clips are available. m_6973_ first resets every part with
 * resetPose, then either lets applyRefined drive the parts or stacks idle, flank or locomotion,
 * look, lunge and hurt offsets on the reset pose. Every path ends with anchorTorsoToHips, which
 * turns the accumulated torso angles into position shifts for the head, arms and legs, and then
 * hands f_102808_ to f_102809_. Because many steps add to the values left by earlier steps, that
 * order matters, as does the reset at the start of each frame.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.RunnerEntity;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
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

public final class RunnerModel<T extends RunnerEntity> extends HumanoidModel<T> {
    /**
     * Names the layer "main" under namespace "zombieapocalypse" and path "runner"; createBodyLayer
     * supplies the geometry registered under it.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "runner"), "main");

    /**
     * Factor that turns the degree literals used throughout into the angle unit the parts take;
     * applyLook treats its inputs as degrees and scales them by this.
     */
    private static final float DEG = 0.017453292F;
    /**
     * Keys match the part names created in createBodyLayer and are what RefinedAnimationPlayer is
     * given. Field initializers run after super(root) completes, so the map holds whatever the
     * inherited fields hold at that point, and Map.ofEntries rejects null values.
     */
    private final Map<String, ModelPart> refinedParts = Map.ofEntries(
            Map.entry("head", f_102808_),
            Map.entry("hat", f_102809_),
            Map.entry("body", f_102810_),
            Map.entry("right_arm", f_102811_),
            Map.entry("left_arm", f_102812_),
            Map.entry("right_leg", f_102813_),
            Map.entry("left_leg", f_102814_));

    public RunnerModel(ModelPart root) {
        super(root);
    }

    /**
     * Builds a 64 by 64 mesh of seven boxes whose pivots line up with the constants used later:
     * the arm pivots (-5, 2, 0) and (5, 2, 0) are the shoulder bases in attachShoulder, and the
     * legs pivot at y 12, the hip point in anchorTorsoToHips.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Same box and pivot as "head" but with a CubeDeformation of 0.5, so it surrounds the head
        // box on every side.
        root.m_171599_("hat", CubeListBuilder.m_171558_()
                        .m_171514_(32, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        root.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(16, 16)
                        .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16)
                        .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

        // left_arm and left_leg call m_171480_ before adding their cubes and take texture offsets
        // from the lower half of the sheet (32,48 and 16,48).
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(32, 48)
                        .m_171480_()
                        .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));

        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-2.0F, 12.0F, 0.0F));

        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 48)
                        .m_171480_()
                        .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(2.0F, 12.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Runs once per frame for each entity and decides which single animation path poses the parts.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Required first: later steps add to rotations and positions, so skipping the reset would
        // pile each frame's offsets onto the previous frame's.
        resetPose();
        // The tier gates extra work further down: idle detail goes through secondaryDetail, and
        // hit reactions run only when the tier is below 2.
        int lod = InfectedAnimationLod.tier(entity);
        ageInTicks = InfectedAnimationLod.age(ageInTicks, lod);

        // When clips exist, applyRefined owns the whole pose and the procedural steps below are
        // skipped; anchoring and the f_102809_ update still run.
        if (applyRefined(entity, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, lod)) {
            anchorTorsoToHips();
            this.f_102809_.m_104315_(this.f_102808_);
            return;
        }

        // A positive f_20919_ replaces the live pose with applyDeath and returns before the look,
        // lunge and hurt steps.
        if (entity.f_20919_ > 0) {
            applyDeath(entity.f_20919_);
            anchorTorsoToHips();
            this.f_102809_.m_104315_(this.f_102808_);
            return;
        }

        // applyIdle assigns rotations outright rather than adding, so it must come before the
        // additive flank and locomotion steps.
        if (InfectedAnimationLod.secondaryDetail(lod)) applyIdle(entity, ageInTicks);
        int flank = entity.runnerFlankState();
        // Below 0.035 the runner counts as standing and only the full-weight head look is applied.
        float movement = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        // Flanking takes priority over normal locomotion and damps head tracking to 0.35.
        // Sprinting damps it to 0.56 and walking to 0.82; for example, a yaw of 40 degrees turns
        // the head 22.4 degrees while sprinting.
        if (flank != RunnerEntity.FLANK_NONE) {
            applyFlank(flank, entity.runnerFlankAge(ageInTicks), limbSwing, movement);
            applyLook(netHeadYaw, headPitch, 0.35F);
        } else if (movement > 0.035F) {
            boolean sprint = entity.m_5912_() || entity.m_20142_();
            applyLocomotion(sprint, limbSwing, movement, ageInTicks);
            applyLook(netHeadYaw, headPitch, sprint ? 0.56F : 0.82F);
        } else {
            applyLook(netHeadYaw, headPitch, 1.0F);
        }
        // The lunge is layered only when not flanking, and after locomotion, because it overwrites
        // both arms' rotations.
        if (this.f_102608_ > 0.001F && flank == RunnerEntity.FLANK_NONE) applyAttackLunge(entity, this.f_102608_);
        // InfectedHitReactionAnimator gets a chance first. The generic applyHurt below runs only
        // if it reports false, so the two reactions never stack.
        boolean contextualHit = lod < 2 && InfectedHitReactionAnimator.apply(
                entity, ageInTicks, null, this.f_102810_, null, null, this.f_102808_, null,
                this.f_102811_, this.f_102812_, this.f_102813_, this.f_102814_, 0.92F);
        if (lod < 2 && !contextualHit && entity.f_20916_ > 0) applyHurt(entity.f_20916_, ageInTicks);
        // Comes after every pose writer because it reads the final torso angles; f_102809_ is
        // updated after it so it gets the already-anchored f_102808_.
        anchorTorsoToHips();
        this.f_102809_.m_104315_(this.f_102808_);
    }

    /**
     * Returns false only when no flat-humanoid clips exist for "runner"; otherwise exactly one
     * clip is chosen in priority order: death, flank, attack_lunge, sprint or walk, then idle.
     * Clip times are in seconds, so tick ages are divided by 20. Unlike the procedural path, an
     * active attack replaces locomotion instead of layering over it.
     */
    private boolean applyRefined(T entity, float limbSwingAmount, float age, float yaw, float pitch, int lod) {
        if (!RefinedAnimationPlayer.availableFlatHumanoid("runner")) return false;
        float move = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        if (entity.f_20919_ > 0) {
            RefinedAnimationPlayer.applyFlatHumanoid("runner", "death",
                    RefinedAnimationPlayer.fitToTicks("runner", "death", entity.f_20919_, 20.0F), this.refinedParts, 1.0F);
            return true;
        }
        int flank = entity.runnerFlankState();
        if (flank != RunnerEntity.FLANK_NONE) {
            String clip = flank == RunnerEntity.FLANK_LEFT ? "flank_left" : "flank_right";
            RefinedAnimationPlayer.applyFlatHumanoid("runner", clip, entity.runnerFlankAge(age) / 20.0F, this.refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.35F);
        } else if (this.f_102608_ > 0.001F) {
            // f_102608_ is used as progress through the clip: at 0.5 with a clip lasting 0.8
            // seconds, the sample time is 0.4 seconds.
            float duration = RefinedAnimationPlayer.duration("runner", "attack_lunge");
            RefinedAnimationPlayer.applyFlatHumanoid("runner", "attack_lunge", this.f_102608_ * duration, this.refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.38F);
        } else if (move > 0.035F) {
            boolean sprint = entity.m_5912_() || entity.m_20142_();
            RefinedAnimationPlayer.applyFlatHumanoid("runner", sprint ? "sprint" : "walk", age / 20.0F, this.refinedParts, 1.0F);
            applyLook(yaw, pitch, sprint ? 0.56F : 0.82F);
        } else {
            RefinedAnimationPlayer.applyFlatHumanoid("runner", "idle", age / 20.0F, this.refinedParts, 1.0F);
            applyLook(yaw, pitch, 1.0F);
        }
        // The hit reaction is layered over whichever clip was chosen, except death, which returned
        // earlier, and only when the tier is below 2.
        if (lod < 2) RefinedAnimationPlayer.applyFlatHumanoidHitReaction("runner", entity, age, this.refinedParts, 0.95F);
        return true;
    }

    private void resetPose() {
        this.f_102808_.m_233569_();
        this.f_102809_.m_233569_();
        this.f_102810_.m_233569_();
        this.f_102811_.m_233569_();
        this.f_102812_.m_233569_();
        this.f_102813_.m_233569_();
        this.f_102814_.m_233569_();
    }

    /**
     * Adding entity.m_19879_() scaled by different factors to each wave puts runners with
     * different values out of phase with each other. Rotations are assigned here; only the torso's
     * f_104201_ and f_104202_ are added to, so the reset values still count.
     */
    private void applyIdle(T entity, float age) {
        float breath = Mth.m_14031_(age * 0.12F + entity.m_19879_() * 0.19F);
        float slow = Mth.m_14031_(age * 0.052F + entity.m_19879_() * 0.61F);
        // Multiplying two waves of different speeds makes the twitch swell and fade instead of
        // repeating evenly.
        float twitch = Mth.m_14031_(age * 0.39F + entity.m_19879_() * 0.37F) * Mth.m_14031_(age * 0.071F);

        this.f_102810_.f_104203_ = (7.4F + breath * 0.9F) * DEG;
        this.f_102810_.f_104204_ = (-1.0F + slow * 1.5F) * DEG;
        this.f_102810_.f_104205_ = (-1.4F + slow * 1.1F) * DEG;
        this.f_102810_.f_104201_ += 0.1F + breath * 0.03F;
        this.f_102810_.f_104202_ += 0.04F;

        this.f_102808_.f_104203_ = (-5.0F + breath * 1.8F) * DEG;
        this.f_102808_.f_104204_ = (-7.0F + slow * 8.0F + twitch * 4.0F) * DEG;
        this.f_102808_.f_104205_ = (3.0F + twitch * 2.0F) * DEG;

        this.f_102811_.f_104203_ = (-24.0F + breath * 5.0F) * DEG;
        this.f_102811_.f_104204_ = -3.0F * DEG;
        this.f_102811_.f_104205_ = (9.0F + slow * 2.0F) * DEG;
        this.f_102812_.f_104203_ = (-17.0F - breath * 4.0F) * DEG;
        this.f_102812_.f_104204_ = 4.0F * DEG;
        this.f_102812_.f_104205_ = (-8.0F - slow * 2.0F) * DEG;

        this.f_102813_.f_104203_ = (2.0F + slow * 2.0F) * DEG;
        this.f_102813_.f_104205_ = 2.0F * DEG;
        this.f_102814_.f_104203_ = (-2.0F - slow * 2.5F) * DEG;
        this.f_102814_.f_104205_ = -DEG;
    }

    /**
     * Swings the legs in opposite directions and each arm against the leg on its side, all scaled
     * by amount. The constant forward torso tilt and head counter-tilt are not scaled, so they
     * stay at full strength even at low speed.
     */
    private void applyLocomotion(boolean sprint, float limbSwing, float amount, float age) {
        // A sprint steps through the swing cycle faster for the same limbSwing: 1.08 against 0.82
        // radians of phase per unit.
        float frequency = sprint ? 1.08F : 0.82F;
        float phase = limbSwing * frequency;
        float cycle = Mth.m_14089_(phase);
        float counter = Mth.m_14031_(phase);
        float bounce = Math.abs(Mth.m_14031_(phase));

        if (sprint) {
            this.f_102813_.f_104203_ += cycle * 50.0F * DEG * amount;
            this.f_102814_.f_104203_ -= cycle * 48.0F * DEG * amount;
            this.f_102810_.f_104203_ += 9.0F * DEG;
            this.f_102810_.f_104204_ += counter * 3.8F * DEG * amount;
            this.f_102810_.f_104205_ += counter * 2.7F * DEG * amount;
            this.f_102810_.f_104201_ += bounce * 0.16F * amount;
            this.f_102810_.f_104202_ += 0.1F * amount;
            this.f_102808_.f_104203_ -= 7.5F * DEG;
            this.f_102808_.f_104204_ -= counter * 3.5F * DEG * amount;
            this.f_102811_.f_104203_ += (-11.5F - cycle * 50.5F) * DEG * amount;
            this.f_102812_.f_104203_ += (-12.5F + cycle * 46.5F) * DEG * amount;
            this.f_102811_.f_104205_ += (8.0F + counter * 2.5F) * DEG * amount;
            this.f_102812_.f_104205_ -= (8.5F - counter * 2.0F) * DEG * amount;
        } else {
            this.f_102813_.f_104203_ += (2.0F + cycle * 35.0F) * DEG * amount;
            this.f_102814_.f_104203_ += (1.0F - cycle * 35.0F) * DEG * amount;
            this.f_102810_.f_104203_ += 2.2F * DEG;
            this.f_102810_.f_104204_ += counter * 3.1F * DEG * amount;
            this.f_102810_.f_104205_ += counter * 2.1F * DEG * amount;
            this.f_102810_.f_104201_ += bounce * 0.11F * amount;
            this.f_102810_.f_104202_ += 0.05F * amount;
            this.f_102808_.f_104203_ -= 2.0F * DEG;
            this.f_102811_.f_104203_ += (-11.0F - cycle * 35.0F) * DEG * amount;
            this.f_102812_.f_104203_ += (-12.0F + cycle * 31.0F) * DEG * amount;
        }
    }

    /**
     * side is -1 for FLANK_LEFT and 1 otherwise, mirroring every lean, twist and splay. The leg
     * and arm swing and the bounce use at least 0.45 of their full size, so a runner with movement
     * 0.1 still swings at 0.45 strength while circling.
     */
    private void applyFlank(int flank, float actionAge, float limbSwing, float movement) {
        float side = flank == RunnerEntity.FLANK_LEFT ? -1.0F : 1.0F;
        float phase = limbSwing * 1.1F;
        float cycle = Mth.m_14089_(phase) * Math.max(0.45F, movement);
        float bounce = Math.abs(Mth.m_14031_(phase));
        this.f_102810_.f_104203_ += 8.6F * DEG;
        this.f_102810_.f_104204_ += side * 7.0F * DEG;
        this.f_102810_.f_104205_ += side * 5.4F * DEG;
        this.f_102810_.f_104201_ += bounce * 0.15F * Math.max(0.45F, movement);
        this.f_102810_.f_104202_ += 0.08F;
        this.f_102808_.f_104204_ -= side * 12.0F * DEG;
        this.f_102808_.f_104205_ -= side * 6.0F * DEG;
        this.f_102813_.f_104203_ += cycle * 44.0F * DEG;
        this.f_102814_.f_104203_ -= cycle * 44.0F * DEG;
        this.f_102813_.f_104204_ += side * 5.0F * DEG;
        this.f_102814_.f_104204_ -= side * 5.0F * DEG;
        this.f_102813_.f_104205_ += side * 5.0F * DEG;
        this.f_102814_.f_104205_ += side * 4.0F * DEG;
        this.f_102811_.f_104203_ += (-12.0F - cycle * 43.0F) * DEG;
        this.f_102812_.f_104203_ += (-15.0F + cycle * 42.0F) * DEG;
        this.f_102811_.f_104204_ += side * 8.0F * DEG;
        this.f_102812_.f_104204_ += side * 10.0F * DEG;
        this.f_102811_.f_104205_ += side * 11.0F * DEG;
        this.f_102812_.f_104205_ += side * 9.0F * DEG;
    }

    /**
     * p shapes two pulses that are 0 at both ends and peak at p 0.5; snap feeds m_14116_(p) into
     * the wave, so it rises and peaks earlier (for p 0.25 the input is 0.5, the peak). The torso
     * and legs are added to, but both arms are assigned, discarding their earlier pose.
     */
    private void applyAttackLunge(T entity, float progress) {
        float p = Mth.m_14036_(progress, 0.0F, 1.0F);
        float strike = Mth.m_14031_(p * 3.1415927F);
        float snap = Mth.m_14031_(Mth.m_14116_(p) * 3.1415927F);
        // An even m_19879_() leads with f_102811_ and sets side to -1; an odd one leads with
        // f_102812_ and sets side to 1, so a given runner always strikes with the same arm.
        boolean rightLead = (entity.m_19879_() & 1) == 0;
        float side = rightLead ? -1.0F : 1.0F;
        this.f_102810_.f_104203_ += strike * 14.0F * DEG;
        this.f_102810_.f_104204_ += side * strike * 6.0F * DEG;
        this.f_102810_.f_104205_ -= side * strike * 4.0F * DEG;
        this.f_102810_.f_104201_ += strike * 0.09F;
        this.f_102810_.f_104202_ += strike * 0.16F;
        this.f_102808_.f_104203_ -= strike * 15.0F * DEG;
        this.f_102808_.f_104204_ -= side * strike * 6.0F * DEG;
        ModelPart lead = rightLead ? this.f_102811_ : this.f_102812_;
        ModelPart rear = rightLead ? this.f_102812_ : this.f_102811_;
        lead.f_104203_ = (-82.0F - snap * 38.0F) * DEG;
        lead.f_104204_ = side * (10.0F + strike * 4.0F) * DEG;
        lead.f_104205_ = -side * (12.0F + strike * 4.0F) * DEG;
        rear.f_104203_ = (-38.0F - strike * 24.0F) * DEG;
        rear.f_104205_ = side * 10.0F * DEG;
        this.f_102813_.f_104203_ -= strike * 30.0F * DEG;
        this.f_102814_.f_104203_ += strike * 34.0F * DEG;
    }

    private void applyHurt(int hurtTime, float age) {
        // Strength is hurtTime over 10, so hurtTime 5 gives half the full reaction.
        float strength = Mth.m_14036_(hurtTime / 10.0F, 0.0F, 1.0F);
        // The sum is taken before the & because + binds tighter. For example, hurtTime 6 and age
        // 7.9 give 13, and 13 & 2 is 0, so side is 1; a sum of 14 gives 2, so side is -1. The lean
        // direction flips every two counts.
        float side = (hurtTime + (int) age & 2) == 0 ? 1.0F : -1.0F;
        this.f_102810_.f_104203_ -= strength * 10.0F * DEG;
        this.f_102810_.f_104204_ += side * strength * 9.0F * DEG;
        this.f_102810_.f_104205_ -= side * strength * 11.0F * DEG;
        this.f_102810_.f_104201_ += strength * 0.1F;
        this.f_102808_.f_104203_ += strength * 27.0F * DEG;
        this.f_102808_.f_104204_ -= side * strength * 16.0F * DEG;
        this.f_102808_.f_104205_ += side * strength * 13.0F * DEG;
        this.f_102811_.f_104203_ += strength * 42.0F * DEG;
        this.f_102812_.f_104203_ -= strength * 31.0F * DEG;
        this.f_102811_.f_104205_ += side * strength * 16.0F * DEG;
        this.f_102812_.f_104205_ -= side * strength * 12.0F * DEG;
        this.f_102813_.f_104203_ -= strength * 19.0F * DEG;
        this.f_102814_.f_104203_ += strength * 20.0F * DEG;
    }

    /**
     * Rotations are assigned, so nothing from the live pose survives apart from the reset values
     * of the two torso positions it adds to.
     */
    private void applyDeath(int deathTime) {
        float t = Mth.m_14036_(deathTime / 20.0F, 0.0F, 1.0F);
        // Smoothstep easing: t 0.5 gives 0.25 × 2 = 0.5, and t 1 gives 1, the fully fallen pose.
        float eased = t * t * (3.0F - 2.0F * t);
        float fall = eased * 88.0F * DEG;
        this.f_102810_.f_104203_ = (24.0F - eased * 6.0F) * DEG;
        this.f_102810_.f_104204_ = eased * 6.0F * DEG;
        this.f_102810_.f_104205_ = -2.0F * DEG + fall * 0.92F;
        this.f_102810_.f_104201_ += eased * 1.1F;
        this.f_102810_.f_104202_ += eased * 0.44F;
        this.f_102808_.f_104203_ = (-9.0F + eased * 45.0F) * DEG;
        this.f_102808_.f_104205_ = (1.0F + eased * 7.0F) * DEG + fall * 0.16F;
        this.f_102811_.f_104203_ = (-31.0F + eased * 95.0F) * DEG;
        this.f_102812_.f_104203_ = (-22.0F + eased * 12.0F) * DEG;
        this.f_102811_.f_104205_ = (9.0F + eased * 36.0F) * DEG;
        this.f_102812_.f_104205_ = (-8.0F - eased * 32.0F) * DEG;
        this.f_102813_.f_104203_ = (7.0F - eased * 47.0F) * DEG;
        this.f_102813_.f_104205_ = -eased * 11.0F * DEG;
        this.f_102814_.f_104203_ = (-6.0F + eased * 14.0F) * DEG;
        this.f_102814_.f_104205_ = eased * 14.0F * DEG;
    }

    // Keeps the hip point fixed while the torso rotates, shifting head and arms with it
    private void anchorTorsoToHips() {
        // The authored values are the torso position after all pose steps, which can already
        // include bounce and lean offsets.
        float authoredX = this.f_102810_.f_104200_;
        float authoredY = this.f_102810_.f_104201_;
        float authoredZ = this.f_102810_.f_104202_;
        // The hip point sits 12 units below the torso pivot in the torso's own frame, matching the
        // legs' y pivot in createBodyLayer.
        float[] hip = rotatePoint(0.0F, 12.0F, 0.0F, this.f_102810_.f_104203_, this.f_102810_.f_104204_, this.f_102810_.f_104205_);
        float offsetX = authoredX - hip[0];
        // The new torso position puts the rotated hip back at the authored position plus 12 in y,
        // so rotating the torso pivots it about the hips instead of its top.
        float offsetY = authoredY + 12.0F - hip[1];
        float offsetZ = authoredZ - hip[2];
        this.f_102810_.f_104200_ = offsetX;
        this.f_102810_.f_104201_ = offsetY;
        this.f_102810_.f_104202_ = offsetZ;
        // The legs take only the authored shift because they hang from the hip point, which this
        // keeps in place.
        this.f_102813_.f_104200_ += authoredX;
        this.f_102813_.f_104201_ += authoredY;
        this.f_102813_.f_104202_ += authoredZ;
        this.f_102814_.f_104200_ += authoredX;
        this.f_102814_.f_104201_ += authoredY;
        this.f_102814_.f_104202_ += authoredZ;
        // The head moves by the same correction as the torso; the arms also need the rotated
        // shoulder positions, which attachShoulder adds.
        this.f_102808_.f_104200_ += offsetX;
        this.f_102808_.f_104201_ += offsetY;
        this.f_102808_.f_104202_ += offsetZ;
        attachShoulder(this.f_102811_, -5.0F, 2.0F, 0.0F, offsetX, offsetY, offsetZ);
        attachShoulder(this.f_102812_, 5.0F, 2.0F, 0.0F, offsetX, offsetY, offsetZ);
    }

    /**
     * Moves an arm by the torso correction plus how far its pivot base moves when rotated by the
     * torso angles, so the shoulder follows the leaning torso. The bases passed in must match the
     * arm pivots from createBodyLayer.
     */
    private void attachShoulder(ModelPart arm, float baseX, float baseY, float baseZ, float offsetX, float offsetY, float offsetZ) {
        float[] rotated = rotatePoint(baseX, baseY, baseZ, this.f_102810_.f_104203_, this.f_102810_.f_104204_, this.f_102810_.f_104205_);
        arm.f_104200_ += offsetX + rotated[0] - baseX;
        arm.f_104201_ += offsetY + rotated[1] - baseY;
        arm.f_104202_ += offsetZ + rotated[2] - baseZ;
    }

    // Rotates the point around X, then Y, then Z
    private static float[] rotatePoint(float x, float y, float z, float xRot, float yRot, float zRot) {
        // Returns a new three-element array {x, y, z}. Each step rotates two coordinates and
        // leaves the axis it turns about unchanged: x in the first, y in the second and z in the
        // third.
        float cx = Mth.m_14089_(xRot), sx = Mth.m_14031_(xRot);
        float cy = Mth.m_14089_(yRot), sy = Mth.m_14031_(yRot);
        float cz = Mth.m_14089_(zRot), sz = Mth.m_14031_(zRot);
        float y1 = y * cx - z * sx;
        float z1 = y * sx + z * cx;
        float x1 = x;
        float x2 = x1 * cy + z1 * sy;
        float z2 = -x1 * sy + z1 * cy;
        float y2 = y1;
        float x3 = x2 * cz - y2 * sz;
        float y3 = x2 * sz + y2 * cz;
        return new float[]{x3, y3, z2};
    }

    /**
     * Adds on top of whatever earlier steps set, so the head keeps its posed tilt and turns by the
     * weighted look angles.
     */
    private void applyLook(float yawDegrees, float pitchDegrees, float weight) {
        this.f_102808_.f_104204_ += yawDegrees * DEG * weight;
        this.f_102808_.f_104203_ += pitchDegrees * DEG * weight;
    }
}
