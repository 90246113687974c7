/*
 * Builds and animates a humanoid walker model: createBodyLayer defines seven cubes on a 64 by 64
 * texture, and m_6973_ poses them on each call. The pose method first resets every part and picks
 * a detail tier from InfectedAnimationLod. If RefinedAnimationPlayer has walker clips, it hands
 * the whole pose to them. Otherwise it builds the pose by hand, either as death alone or as
 * layered idle, locomotion, look, attack and hurt steps, each adding onto the rotations left by
 * the one before. Both hand-built paths end in anchorTorsoToHips, and every path copies the head
 * onto the hat part last.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.WalkerEntity;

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

public final class WalkerModel<T extends WalkerEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "walker"), "main");
    /**
     * Equals π/180, and every angle literal below is written in degrees and multiplied by it, as
     * is the incoming yaw and pitch in applyLook.
     */
    private static final float DEG = 0.017453292F;

    /**
     * Built by field initializers, which run after the superclass constructor has returned, so it
     * holds the inherited part fields. The keys match the part names used in createBodyLayer and
     * are the names the refined clips are applied against.
     */
    private final Map<String, ModelPart> refinedParts = Map.ofEntries(
            Map.entry("head", f_102808_),
            Map.entry("hat", f_102809_),
            Map.entry("body", f_102810_),
            Map.entry("right_arm", f_102811_),
            Map.entry("left_arm", f_102812_),
            Map.entry("right_leg", f_102813_),
            Map.entry("left_leg", f_102814_));

    public WalkerModel(final ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Uses the same box as the head, inflated by 0.5 and textured from a separate region at
        // 32,0, so it wraps just outside the head. m_6973_ keeps it aligned by copying the head
        // after posing.
        root.m_171599_("hat", CubeListBuilder.m_171558_()
                        .m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_()
                        .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The arm pivots at (-5, 2, 0) and (5, 2, 0) are repeated as the base points in
        // anchorTorsoToHips, so a change here must be mirrored there.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(32, 48).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        // Both legs pivot at y 12, the same point that anchorTorsoToHips rotates as the hip.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(-2.0F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 48).m_171480_().m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(2.0F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Every branch returns only after the hat has been copied from the head, so the hat follows
     * whichever pose won.
     */
    @Override
    public void m_6973_(final T entity, final float limbSwing, final float limbSwingAmount,
                        final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // Runs first because most later steps add onto existing rotations and offsets with +=, so
        // they depend on the starting values set here.
        resetPose();
        final int lod = InfectedAnimationLod.tier(entity);
        // The age is passed through the LOD helper before any timing use, so idle waves, refined
        // clip times and hit reactions all run on the tier-adjusted clock.
        final float age = InfectedAnimationLod.age(ageInTicks, lod);
        // When refined clips exist they replace every hand-built step below, including
        // anchorTorsoToHips.
        if (applyRefined(entity, limbSwingAmount, age, netHeadYaw, headPitch, lod)) {
            f_102809_.m_104315_(f_102808_);
            return;
        }
        // A positive f_20919_ skips idle, locomotion, look, attack and hurt, so the death pose is
        // set on its own.
        if (entity.f_20919_ > 0) {
            applyDeath(entity.f_20919_);
            anchorTorsoToHips();
            f_102809_.m_104315_(f_102808_);
            return;
        }
        // Idle sway is only layered in when the tier allows secondary detail. Otherwise locomotion
        // and look start from the reset pose.
        if (InfectedAnimationLod.secondaryDetail(lod)) {
            if (entity.isFormerSurvivor()) {
                applyFormerSurvivorIdle(entity, age);
            } else {
                applyIdle(entity, age);
            }
        }
        final float movement = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        // Movement is clamped to 0..1 first, so stepping gets full weight at 1 and anything at or
        // below 0.025 counts as standing still.
        if (movement > 0.025F) {
            final boolean pursuit = entity.m_5912_();
            applyLocomotion(pursuit, limbSwing, movement, age);
            // Head tracking is weaker while moving, 0.54 in pursuit and 0.72 when shambling,
            // against 0.94 when still. Locomotion may already have tilted the head.
            applyLook(netHeadYaw, headPitch, pursuit ? 0.54F : 0.72F);
        } else {
            applyLook(netHeadYaw, headPitch, 0.94F);
        }
        // Attack runs after locomotion so it overrides the arm pitch set there, while the torso
        // and legs keep adding on top.
        if (f_102608_ > 0.001F) applyAttack(entity, f_102608_);
        // Contextual hit reactions are only tried on tiers 0 and 1. The generic hurt flinch below
        // runs only when that helper reports false and f_20916_ is still positive.
        final boolean contextualHit = lod < 2 && InfectedHitReactionAnimator.apply(entity, age,
                null, f_102810_, null, null, f_102808_, null, f_102811_, f_102812_, f_102813_, f_102814_, 1.0F);
        if (lod < 2 && !contextualHit && entity.f_20916_ > 0)
            applyHurt(entity.f_20916_, age);
        // Must come after every rotation step because it reads the final torso rotation to place
        // the torso, head and arms.
        anchorTorsoToHips();
        f_102809_.m_104315_(f_102808_);
    }

    /**
     * Returns false only when no refined walker clips are available. Otherwise it always poses the
     * model itself and returns true. Death takes priority, then attack, then movement above 0.025,
     * then one of three idle clips.
     */
    private boolean applyRefined(final T entity, final float limbSwingAmount, final float age,
                                 final float yaw, final float pitch, final int lod) {
        if (!RefinedAnimationPlayer.availableFlatHumanoid("walker")) return false;
        final float move = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        if (entity.f_20919_ > 0) {
            // fitToTicks maps the death tick count onto the clip, with 20 passed as the tick span,
            // and the method returns straight away so no look or hit reaction is layered onto the
            // death.
            RefinedAnimationPlayer.applyFlatHumanoid("walker", "death",
                    RefinedAnimationPlayer.fitToTicks("walker", "death", entity.f_20919_, 20.0F), refinedParts, 1.0F);
            return true;
        }
        if (f_102608_ > 0.001F) {
            // The parity of m_19879_ picks the clip: even values play attack_right and odd values
            // play attack_left. applyAttack uses the same rule to choose the lead arm.
            final String attack = (entity.m_19879_() & 1) == 0 ? "attack_right" : "attack_left";
            final float duration = RefinedAnimationPlayer.duration("walker", attack);
            // Attack progress in 0..1 is scaled by the clip's duration, so progress 0.5 samples
            // the middle of the clip.
            RefinedAnimationPlayer.applyFlatHumanoid("walker", attack, f_102608_ * duration, refinedParts, 1.0F);
        } else if (move > 0.025F) {
            // Looping clips are sampled at age divided by 20, so 40 ticks of age gives time 2.0.
            RefinedAnimationPlayer.applyFlatHumanoid("walker",
                    entity.m_5912_() ? "pursuit" : "shamble", age / 20.0F, refinedParts, 1.0F);
        } else {
            // The former-survivor flag is checked before investigating, so an entity with both
            // flags plays former_survivor_idle.
            final String idle = entity.isFormerSurvivor() ? "former_survivor_idle" :
                    entity.isInvestigating() ? "investigate" : "idle";
            RefinedAnimationPlayer.applyFlatHumanoid("walker", idle, age / 20.0F, refinedParts, 1.0F);
        }
        applyLook(yaw, pitch, move > 0.025F ? 0.7F : 0.94F);
        if (lod < 2)
            RefinedAnimationPlayer.applyFlatHumanoidHitReaction("walker", entity, age, refinedParts, 1.0F);
        return true;
    }

    private void resetPose() {
        f_102808_.m_233569_();
        f_102809_.m_233569_();
        f_102810_.m_233569_();
        f_102811_.m_233569_();
        f_102812_.m_233569_();
        f_102813_.m_233569_();
        f_102814_.m_233569_();
    }

    /**
     * Each wave adds a phase offset derived from m_19879_, so walkers with different values sway
     * out of step. twitch multiplies a fast wave by a slow one, so its strength rises and fades
     * over time.
     */
    private void applyIdle(final T entity, final float age) {
        final float breath = Mth.m_14031_(age * 0.061F + entity.m_19879_() * 0.31F);
        final float sway = Mth.m_14031_(age * 0.034F + entity.m_19879_() * 0.67F);
        final float twitch = Mth.m_14031_(age * 0.24F + entity.m_19879_() * 0.83F) * Mth.m_14031_(age * 0.051F);
        f_102810_.f_104203_ = (8.5F + breath * 0.8F) * DEG;
        f_102810_.f_104204_ = sway * 1.2F * DEG;
        f_102810_.f_104205_ = (-2.4F + sway * 1.0F) * DEG;
        // Unlike the angles, the body offset is added rather than set, so it keeps any offset
        // already on the part.
        f_102810_.f_104201_ += 0.03F + breath * 0.025F;
        f_102808_.f_104203_ = (6.0F - breath * 0.6F + twitch * 0.8F) * DEG;
        f_102808_.f_104204_ = (-4.0F + sway * 4.0F + twitch * 2.0F) * DEG;
        f_102808_.f_104205_ = (4.2F + twitch * 1.4F) * DEG;
        f_102811_.f_104203_ = (-30.0F + breath * 1.6F) * DEG;
        f_102811_.f_104204_ = -2.0F * DEG;
        f_102811_.f_104205_ = (8.0F + sway * 0.9F) * DEG;
        f_102812_.f_104203_ = (-18.0F - breath * 1.2F) * DEG;
        f_102812_.f_104204_ = 1.0F * DEG;
        f_102812_.f_104205_ = (-5.5F - sway * 0.7F) * DEG;
        f_102813_.f_104203_ = (-2.0F + breath * 0.35F) * DEG;
        f_102813_.f_104205_ = 0.8F * DEG;
        f_102814_.f_104203_ = (3.0F - breath * 0.35F) * DEG;
        f_102814_.f_104205_ = -0.6F * DEG;
    }

    /**
     * A smaller version of applyIdle: the slouch and sway angles are lower, the head roll leans
     * the other way, and the legs are left untouched.
     */
    private void applyFormerSurvivorIdle(final T entity, final float age) {
        final float breath = Mth.m_14031_(age * 0.052F + entity.m_19879_() * 0.23F);
        final float sway = Mth.m_14031_(age * 0.030F + entity.m_19879_() * 0.51F);
        final float twitch = Mth.m_14031_(age * 0.22F + entity.m_19879_()) * Mth.m_14031_(age * 0.041F);
        f_102810_.f_104203_ = (5.5F + breath * 0.6F) * DEG;
        f_102810_.f_104204_ = sway * 0.8F * DEG;
        f_102810_.f_104205_ = (-1.2F + sway * 0.8F) * DEG;
        f_102810_.f_104201_ += 0.025F + breath * 0.020F;
        f_102808_.f_104203_ = (2.5F - breath * 0.45F + twitch * 0.45F) * DEG;
        f_102808_.f_104204_ = (-3.0F + sway * 3.0F + twitch * 1.5F) * DEG;
        f_102808_.f_104205_ = (-2.0F + twitch * 0.9F) * DEG;
        f_102811_.f_104203_ = (-20.0F + breath * 1.0F) * DEG;
        f_102811_.f_104205_ = 3.5F * DEG;
        f_102812_.f_104203_ = (-14.0F - breath * 0.9F) * DEG;
        f_102812_.f_104205_ = -3.5F * DEG;
    }

    /**
     * With pursuit on, the phase advances faster, 0.86 against 0.60 per unit of limbSwing, so at
     * limbSwing 10 the phase is 8.6 rather than 6.0.
     */
    private void applyLocomotion(final boolean pursuit, final float limbSwing, final float amount, final float age) {
        final float frequency = pursuit ? 0.86F : 0.60F;
        final float phase = limbSwing * frequency;
        final float cycle = Mth.m_14089_(phase);
        final float side = Mth.m_14031_(phase);
        // Taking the absolute value makes the body bob only add to the offset, twice per stride
        // cycle.
        final float lift = Math.abs(Mth.m_14031_(phase));
        if (pursuit) {
            f_102813_.f_104203_ += cycle * 34.0F * DEG * amount;
            f_102814_.f_104203_ -= cycle * 31.0F * DEG * amount;
            f_102813_.f_104205_ += side * 1.5F * DEG * amount;
            f_102814_.f_104205_ -= side * 1.2F * DEG * amount;
            // The forward lean is not scaled by amount, so any movement above the threshold gets
            // the full 9.5 degrees, or 4.5 when shambling.
            f_102810_.f_104203_ += 9.5F * DEG;
            f_102810_.f_104204_ += side * 3.2F * DEG * amount;
            f_102810_.f_104205_ += side * 2.3F * DEG * amount;
            f_102810_.f_104201_ += lift * 0.09F * amount;
            f_102808_.f_104203_ -= 4.5F * DEG;
            f_102808_.f_104205_ += side * 0.8F * DEG * amount;
            f_102811_.f_104203_ += (-23.0F - cycle * 25.0F) * DEG * amount;
            f_102812_.f_104203_ += (-19.0F + cycle * 20.0F) * DEG * amount;
            f_102811_.f_104204_ -= 1.2F * DEG * amount;
            f_102811_.f_104205_ += 1.5F * DEG * amount;
            f_102812_.f_104205_ -= 2.2F * DEG * amount;
        } else {
            f_102813_.f_104203_ += (2.0F + cycle * 24.0F) * DEG * amount;
            f_102814_.f_104203_ += (1.5F - cycle * 20.0F) * DEG * amount;
            f_102813_.f_104205_ += side * 2.2F * DEG * amount;
            f_102814_.f_104205_ -= side * 1.4F * DEG * amount;
            f_102810_.f_104203_ += 4.5F * DEG;
            f_102810_.f_104204_ += side * 2.4F * DEG * amount;
            f_102810_.f_104205_ += side * 2.2F * DEG * amount;
            f_102810_.f_104201_ += lift * 0.11F * amount;
            f_102808_.f_104205_ += side * 1.2F * DEG * amount;
            f_102811_.f_104203_ += (-23.0F - cycle * 14.0F) * DEG * amount;
            f_102812_.f_104203_ += (-15.0F + cycle * 9.0F) * DEG * amount;
        }
    }

    /**
     * The lead arm's angles are set outright, replacing locomotion and idle, while the torso, head
     * and legs are added onto. As snap goes from 0 to 1, the lead arm's pitch moves from -82 to
     * -140 degrees.
     */
    private void applyAttack(final T entity, final float progress) {
        final float p = Mth.m_14036_(progress, 0.0F, 1.0F);
        final float reach = Mth.m_14031_(p * 3.1415927F);
        final float snap = Mth.m_14031_(Mth.m_14116_(p) * 3.1415927F);
        // With an even m_19879_ the right arm leads and side is -1, so the torso yaw term becomes
        // negative.
        final boolean rightLead = (entity.m_19879_() & 1) == 0;
        final float side = rightLead ? -1.0F : 1.0F;
        f_102810_.f_104203_ += reach * 9.0F * DEG;
        f_102810_.f_104204_ += side * reach * 12.0F * DEG;
        f_102810_.f_104205_ -= side * reach * 3.0F * DEG;
        f_102808_.f_104203_ -= reach * 8.0F * DEG;
        f_102808_.f_104204_ -= side * reach * 7.0F * DEG;
        final ModelPart lead = rightLead ? f_102811_ : f_102812_;
        final ModelPart rear = rightLead ? f_102812_ : f_102811_;
        lead.f_104203_ = (-82.0F - snap * 58.0F) * DEG;
        lead.f_104204_ = side * (13.0F + reach * 6.0F) * DEG;
        lead.f_104205_ = -side * (6.0F + reach * 4.0F) * DEG;
        rear.f_104203_ = (-38.0F - reach * 12.0F) * DEG;
        f_102813_.f_104203_ -= reach * 7.0F * DEG;
        f_102814_.f_104203_ += reach * 6.0F * DEG;
        f_102813_.f_104205_ += side * reach * 1.5F * DEG;
        f_102814_.f_104205_ += side * reach * 1.0F * DEG;
    }

    /**
     * Strength scales linearly and clamps, so hurtTime 10 or more gives full strength and 5 gives
     * 0.5.
     */
    private void applyHurt(final int hurtTime, final float age) {
        final float strength = Mth.m_14036_(hurtTime / 10.0F, 0.0F, 1.0F);
        // Bit 2 of (int)age plus hurtTime sets the direction. For sums of 0 or 1 side is +1, for 2
        // or 3 it is -1, and then the pattern repeats, so the flinch alternates sides every two
        // steps.
        final float side = (((int) age + hurtTime) & 2) == 0 ? 1.0F : -1.0F;
        f_102810_.f_104203_ -= strength * 6.0F * DEG;
        f_102810_.f_104204_ -= side * strength * 3.5F * DEG;
        f_102810_.f_104205_ += side * strength * 10.0F * DEG;
        f_102810_.f_104201_ += strength * 0.05F;
        f_102808_.f_104203_ -= strength * 11.0F * DEG;
        f_102808_.f_104204_ += side * strength * 6.0F * DEG;
        f_102808_.f_104205_ -= side * strength * 14.0F * DEG;
        f_102811_.f_104203_ += strength * 14.0F * DEG;
        f_102812_.f_104203_ += strength * 11.0F * DEG;
        f_102811_.f_104205_ += side * strength * 6.0F * DEG;
        f_102812_.f_104205_ += side * strength * 8.0F * DEG;
        f_102813_.f_104203_ -= strength * 3.0F * DEG;
        f_102814_.f_104203_ += strength * 3.0F * DEG;
    }

    /**
     * Progress clamps at 20 ticks. At deathTime 10, t is 0.5 and the smoothstep gives eased 0.5,
     * so the body pitch is 10 plus 29, or 39 degrees, and the head pitch is 28.
     */
    private void applyDeath(final int deathTime) {
        final float t = Mth.m_14036_(deathTime / 20.0F, 0.0F, 1.0F);
        final float eased = t * t * (3.0F - 2.0F * t);
        f_102810_.f_104203_ = (10.0F + eased * 58.0F) * DEG;
        f_102810_.f_104204_ = eased * 7.0F * DEG;
        f_102810_.f_104205_ = (-2.0F + eased * 23.0F) * DEG;
        f_102810_.f_104201_ += eased * 0.25F;
        f_102810_.f_104202_ += eased * 0.10F;
        f_102808_.f_104203_ = (7.0F + eased * 42.0F) * DEG;
        f_102808_.f_104204_ = eased * 9.0F * DEG;
        f_102808_.f_104205_ = (3.0F + eased * 17.0F) * DEG;
        f_102811_.f_104203_ = (-31.0F + eased * 45.0F) * DEG;
        f_102811_.f_104205_ = (8.0F + eased * 18.0F) * DEG;
        f_102812_.f_104203_ = (-18.0F + eased * 44.0F) * DEG;
        f_102812_.f_104205_ = (-5.0F - eased * 10.0F) * DEG;
        f_102813_.f_104203_ = eased * 28.0F * DEG;
        f_102813_.f_104205_ = eased * 7.0F * DEG;
        f_102814_.f_104203_ = -eased * 24.0F * DEG;
        f_102814_.f_104205_ = -eased * 6.0F * DEG;
    }

    // Shifts the torso so it pivots around the hips, then moves head and arms along with it.
    private void anchorTorsoToHips() {
        // Reads the position left by the pose steps, such as the bob and breath offsets. The legs
        // are shifted by exactly this amount, so they stay under the hip.
        final float authoredX = f_102810_.f_104200_;
        final float authoredY = f_102810_.f_104201_;
        final float authoredZ = f_102810_.f_104202_;
        // Rotates the point 12 units down the torso by the final torso rotation. With zero
        // rotation it stays at (0, 12, 0).
        final float[] hip = rotatePoint(0.0F, 12.0F, 0.0F,
                f_102810_.f_104203_, f_102810_.f_104204_, f_102810_.f_104205_);
        final float offsetX = authoredX - hip[0];
        // These offsets place the rotated hip back at the authored position plus (0, 12, 0). If
        // rotation moves the hip to (0, 11, 2), offsetY becomes authoredY plus 1 and offsetZ
        // becomes authoredZ minus 2, so the torso appears to pivot at the hip.
        final float offsetY = authoredY + 12.0F - hip[1];
        final float offsetZ = authoredZ - hip[2];
        f_102810_.f_104200_ = offsetX;
        f_102810_.f_104201_ = offsetY;
        f_102810_.f_104202_ = offsetZ;
        f_102813_.f_104200_ += authoredX;
        f_102813_.f_104201_ += authoredY;
        f_102813_.f_104202_ += authoredZ;
        f_102814_.f_104200_ += authoredX;
        f_102814_.f_104201_ += authoredY;
        f_102814_.f_104202_ += authoredZ;
        // The head gets the same shift as the torso but no rotated term for its own pivot, so it
        // follows the torso's translation only.
        f_102808_.f_104200_ += offsetX;
        f_102808_.f_104201_ += offsetY;
        f_102808_.f_104202_ += offsetZ;
        attachShoulder(f_102811_, -5.0F, 2.0F, 0.0F, offsetX, offsetY, offsetZ);
        attachShoulder(f_102812_, 5.0F, 2.0F, 0.0F, offsetX, offsetY, offsetZ);
    }

    /**
     * Moves the arm by the torso offset plus the distance its base pivot travels under the torso
     * rotation. The base values must equal the arm pivots in createBodyLayer. Because this uses
     * +=, it relies on resetPose having run first.
     */
    private void attachShoulder(final ModelPart arm, final float baseX, final float baseY,
                                final float baseZ, final float offsetX, final float offsetY,
                                final float offsetZ) {
        final float[] rotated = rotatePoint(baseX, baseY, baseZ,
                f_102810_.f_104203_, f_102810_.f_104204_, f_102810_.f_104205_);
        arm.f_104200_ += offsetX + rotated[0] - baseX;
        arm.f_104201_ += offsetY + rotated[1] - baseY;
        arm.f_104202_ += offsetZ + rotated[2] - baseZ;
    }

    // Rotates a point around X, then Y, then Z.
    private static float[] rotatePoint(final float x, final float y, final float z,
                                       final float xRot, final float yRot, final float zRot) {
        final float cx = Mth.m_14089_(xRot);
        final float sx = Mth.m_14031_(xRot);
        final float cy = Mth.m_14089_(yRot);
        final float sy = Mth.m_14031_(yRot);
        final float cz = Mth.m_14089_(zRot);
        final float sz = Mth.m_14031_(zRot);
        final float y1 = y * cx - z * sx;
        final float z1 = y * sx + z * cx;
        final float x1 = x;
        final float x2 = x1 * cy + z1 * sy;
        final float z2 = -x1 * sy + z1 * cy;
        final float y2 = y1;
        final float x3 = x2 * cz - y2 * sz;
        final float y3 = x2 * sz + y2 * cz;
        // A new array is returned on each call, and its components are in x, y, z order.
        return new float[] { x3, y3, z2 };
    }

    /**
     * Adds rather than sets, so the look stacks on any head angles already set by idle, locomotion
     * or attack. The weight scales only the look.
     */
    private void applyLook(final float yawDegrees, final float pitchDegrees, final float weight) {
        f_102808_.f_104204_ += yawDegrees * DEG * weight;
        f_102808_.f_104203_ += pitchDegrees * DEG * weight;
    }
}
