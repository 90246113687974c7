/*
 * Builds and animates a jointed brute mesh: a pelvis carrying the body and both legs, a chest on
 * the body carrying the head and both arms, and a lower segment hanging from each arm and leg.
 * createBodyLayer defines the boxes and rest poses, and the constructor looks the same parts up by
 * name into fields and into a name-keyed map. Each frame m_6973_ runs m_233569_ over
 * root.m_171331_() first. It then either plays RefinedAnimationPlayer clips for "brute" when those
 * are available, or stacks procedural layers that add angles and offsets onto the parts. The
 * procedural path picks death, a special action from bruteAction(), or idle, walk, look and attack
 * layers, then a hit or hurt reaction, and InfectedAnimationLod decides how much of that runs.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.BruteEntity;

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

/** Hulking, top-heavy bruiser with two-segment arms and legs. */
public final class BruteModel<T extends BruteEntity> extends HierarchicalModel<T> {
    /**
     * The path "brute" and layer "main" identify this mesh; createBodyLayer supplies the geometry
     * registered under it.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "brute"), "main");
    /**
     * Degrees-to-radians factor, so 180 * DEG equals PI. Every angle field below gets a value
     * written in degrees times DEG, while f_104201_ and f_104202_ get plain unscaled offsets.
     */
    private static final float DEG = ((float) Math.PI) / 180F;

    private final ModelPart root;
    private final ModelPart pelvis;
    private final ModelPart body;
    private final ModelPart chest;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart rightForearm;
    private final ModelPart leftArm;
    private final ModelPart leftForearm;
    private final ModelPart rightLeg;
    private final ModelPart rightShin;
    private final ModelPart leftLeg;
    private final ModelPart leftShin;
    /**
     * The same parts keyed by the names used in createBodyLayer, handed to RefinedAnimationPlayer
     * so clips can address bones by name; Map.ofEntries makes it unmodifiable.
     */
    private final Map<String, ModelPart> refinedParts;

    /**
     * Each lookup goes through the parent part, so the chain must follow the nesting built in
     * createBodyLayer (pelvis, body, chest, then head and arms off the chest, legs off the
     * pelvis). A name or parent that does not match that layout breaks construction.
     */
    public BruteModel(ModelPart root) {
        this.root = root;
        this.pelvis = root.m_171324_("pelvis");
        this.body = pelvis.m_171324_("body");
        this.chest = body.m_171324_("chest");
        this.head = chest.m_171324_("head");
        this.rightArm = chest.m_171324_("right_arm");
        this.rightForearm = rightArm.m_171324_("right_forearm");
        this.leftArm = chest.m_171324_("left_arm");
        this.leftForearm = leftArm.m_171324_("left_forearm");
        this.rightLeg = pelvis.m_171324_("right_leg");
        this.rightShin = rightLeg.m_171324_("right_shin");
        this.leftLeg = pelvis.m_171324_("left_leg");
        this.leftShin = leftLeg.m_171324_("left_shin");
        // Keys repeat the child names exactly. Map.ofEntries throws on a duplicate key, so adding
        // a part under an existing name fails at construction.
        this.refinedParts = Map.ofEntries(
                Map.entry("pelvis", pelvis),
                Map.entry("body", body),
                Map.entry("chest", chest),
                Map.entry("head", head),
                Map.entry("right_arm", rightArm),
                Map.entry("right_forearm", rightForearm),
                Map.entry("left_arm", leftArm),
                Map.entry("left_forearm", leftForearm),
                Map.entry("right_leg", rightLeg),
                Map.entry("right_shin", rightShin),
                Map.entry("left_leg", leftLeg),
                Map.entry("left_shin", leftShin));
    }

    /**
     * Defines every box and rest pose. Pivots are given relative to the parent part, so moving the
     * pelvis pivot shifts all twelve named parts, and moving the chest pivot shifts the head and
     * both arms.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The pelvis holds no boxes and sits at the origin pose; it exists so that rotating it
        // swings the body and both legs together.
        PartDefinition pelvis = root.m_171599_("pelvis", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Abdomen
        PartDefinition body = pelvis.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 36).m_171488_(-4F, -5F, -2.8F, 8F, 10F, 5.6F, new CubeDeformation(0.0F))
                        .m_171514_(30, 38).m_171488_(-4.6F, 1.3F, -3.1F, 9.2F, 3F, 6.2F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0F, 10.7F, 0.55F, 0.12F, 0F, 0F));
        // Massive barrel chest with shoulder ledges and shoulder-blade plates
        PartDefinition chest = body.m_171599_("chest",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 54).m_171488_(-6.2F, -6F, -3.5F, 12.4F, 7F, 7F, new CubeDeformation(0.0F))
                        .m_171514_(42, 54).m_171488_(-5.3F, -6.8F, -3.8F, 10.6F, 2F, 7.6F, new CubeDeformation(0.0F))
                        .m_171514_(0, 70).m_171488_(-4.5F, -3.5F, -3.95F, 9F, 2.2F, 1.1F, new CubeDeformation(0.0F))
                        .m_171514_(22, 70).m_171488_(-2.8F, -7.15F, -2.5F, 5.6F, 2.2F, 5F, new CubeDeformation(0.0F))
                        .m_171514_(46, 70).m_171488_(-6.65F, -5.65F, -3.25F, 2.2F, 3.6F, 6.5F, new CubeDeformation(0.0F))
                        .m_171514_(60, 70).m_171488_(4.45F, -5.65F, -3.25F, 2.2F, 3.6F, 6.5F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0F, -4.7F, 0.15F, -0.08F, 0F, 0F));
        // Head
        chest.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-3.6F, -4.1F, -3.6F, 7.2F, 7.2F, 7.2F, new CubeDeformation(0.0F))
                        .m_171514_(32, 0).m_171488_(-3.9F, -4.45F, -3.9F, 7.8F, 1.2F, 7.8F, new CubeDeformation(0.0F))
                        .m_171514_(32, 12).m_171488_(-2.7F, 1.55F, -4.05F, 5.4F, 2.2F, 1.25F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0F, -7F, -0.7F, 0.12F, 0F, 0F));
        // Right arm: pauldron, upper, forearm, fist
        PartDefinition rightArm = chest.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 78).m_171488_(-5.1F, -2F, -2.7F, 5.6F, 10F, 5.4F, new CubeDeformation(0.0F))
                        .m_171514_(24, 78).m_171488_(-5.7F, -1.7F, -3.1F, 2F, 5.8F, 6.2F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-5.9F, -4.6F, 0.15F, -0.18F, 0F, 0.1F));
        // The forearm pivot (-2, 7.2, 0) lies near the lower end of the upper arm box, which spans
        // y from -2 to 8, so bending it folds the arm like an elbow.
        rightArm.m_171599_("right_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 78).m_171488_(-3F, -0.5F, -2.5F, 5.4F, 9.2F, 5F, new CubeDeformation(0.0F))
                        .m_171514_(70, 78).m_171488_(-3.5F, 7.1F, -3F, 6.2F, 3.4F, 6F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2F, 7.2F, 0F, -0.16F, 0F, -0.04F));
        // Left arm: mirror of the right
        PartDefinition leftArm = chest.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 96).m_171488_(-0.5F, -2F, -2.7F, 5.6F, 10F, 5.4F, new CubeDeformation(0.0F))
                        .m_171514_(24, 96).m_171488_(3.7F, -1.7F, -3.1F, 2F, 5.8F, 6.2F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(5.9F, -4.6F, 0.15F, -0.18F, 0F, -0.1F));
        // Mirrors the right forearm: the pivot x flips from -2 to 2 and the z rotation from -0.04
        // to 0.04.
        leftArm.m_171599_("left_forearm",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 96).m_171488_(-2.4F, -0.5F, -2.5F, 5.4F, 9.2F, 5F, new CubeDeformation(0.0F))
                        .m_171514_(70, 96).m_171488_(-2.7F, 7.1F, -3F, 6.2F, 3.4F, 6F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2F, 7.2F, 0F, -0.16F, 0F, 0.04F));
        // Legs: hip-width pivots, each with a shin and foot
        PartDefinition rightLeg = pelvis.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 112).m_171488_(-2.6F, 0F, -2.4F, 5F, 7F, 4.8F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-2.6F, 13F, 0.35F, 0.02F, 0F, 0F));
        // The shin pivots at y 6.6 inside a thigh box 7 tall starting at y 0, which gives a knee
        // joint; its second box is the foot.
        rightLeg.m_171599_("right_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(22, 110).m_171488_(-2.45F, -0.2F, -2.25F, 4.8F, 5.8F, 4.5F, new CubeDeformation(0.0F))
                        .m_171514_(22, 120).m_171488_(-2.8F, 4.8F, -3.7F, 5.4F, 3F, 6F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-0.1F, 6.6F, 0.05F, 0.1F, 0F, 0F));
        // Mirrors the right leg with pivot x 2.6 instead of -2.6; the box x offset differs
        // slightly (-2.4 against -2.6).
        PartDefinition leftLeg = pelvis.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 112).m_171488_(-2.4F, 0F, -2.4F, 5F, 7F, 4.8F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(2.6F, 13F, 0.35F, 0.02F, 0F, 0F));
        leftLeg.m_171599_("left_shin",
                CubeListBuilder.m_171558_()
                        .m_171514_(70, 110).m_171488_(-2.35F, -0.2F, -2.25F, 4.8F, 5.8F, 4.5F, new CubeDeformation(0.0F))
                        .m_171514_(70, 120).m_171488_(-2.6F, 4.8F, -3.7F, 5.4F, 3F, 6F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.1F, 6.6F, 0.05F, 0.1F, 0F, 0F));
        // The 128, 128 arguments go with the texture offsets passed to m_171514_ above; the layout
        // must stay consistent with them.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Returns the root given to the constructor, the top of the tree every field was looked up
     * from.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    /**
     * Entry point each frame. Order matters: all layers below add to part values with += and -=,
     * so the pass over root.m_171331_() comes before any of them, and a refined clip, when
     * available, ends the method before any procedural layer runs.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.m_171331_().forEach(ModelPart::m_233569_);
        // The tier from InfectedAnimationLod controls which extra layers run, and age() may change
        // the time value all later steps see.
        int lod = InfectedAnimationLod.tier(entity);
        ageInTicks = InfectedAnimationLod.age(ageInTicks, lod);
        // applyRefined returns true whenever the "brute" clips are available, so in that case
        // nothing below runs, including the separate death handling.
        if (applyRefined(entity, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, lod)) {
            return;
        }
        // A positive f_20919_ replaces every other layer: applyDeath alone poses the body, with no
        // idle, look or hit reaction.
        if (entity.f_20919_ > 0) {
            applyDeath(entity.f_20919_);
            return;
        }

        // The breathing layer is the only one gated by secondaryDetail; everything else still runs
        // when it is off.
        if (InfectedAnimationLod.secondaryDetail(lod)) {
            applyIdle(ageInTicks);
        }
        int action = entity.bruteAction();
        // Movement is bounded to 0..1 before use. Below 0.035 locomotion is skipped entirely, so a
        // tiny drift does not start a stride.
        float movement = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        if (action == BruteEntity.ACTION_NONE) {
            // Locomotion and the regular attack can stack: a moving brute with f_102608_ above
            // 0.001 gets both the stride and the arm swing added together.
            if (movement > 0.035F) applyLocomotion(entity.m_5912_(), limbSwing, movement, ageInTicks);
            applyLook(netHeadYaw, headPitch, 1.0F);
            if (f_102608_ > 0.001F) applyAttack(f_102608_);
        } else {
            // Special actions replace locomotion and attack. bruteActionAge converts the running
            // age into time since the action began, which each action method uses to drive its own
            // ramps.
            applySpecialAction(entity, action, entity.bruteActionAge(ageInTicks), limbSwing, ageInTicks);
            // Head tracking is damped during actions. For netHeadYaw 30 the head gains 30 * 0.72 =
            // 21.6 degrees at weight 1, but only 3.456 degrees during a charge (weight 0.16) and
            // 7.344 during other actions (weight 0.34).
            applyLook(netHeadYaw, headPitch, action == BruteEntity.ACTION_CHARGE ? 0.16F : 0.34F);
        }
        // Short-circuit: at tier 2 or above InfectedHitReactionAnimator.apply is not called at
        // all. The two null arguments leave those slots without a part, and the final 0.62 is
        // passed through as is.
        boolean contextualHit = lod < 2
                && InfectedHitReactionAnimator.apply(entity, ageInTicks, pelvis, body, chest,
                        null, head, null, rightArm, leftArm, rightLeg, leftLeg, 0.62F);
        // The simple hurt shake is a fallback, used only when the contextual reaction reported
        // false, only at tiers below 2, and never during ACTION_CHARGE_IMPACT, so the impact pose
        // is not shaken.
        if (lod < 2 && !contextualHit && entity.f_20916_ > 0
                && action != BruteEntity.ACTION_CHARGE_IMPACT) {
            applyHurt(entity.f_20916_, ageInTicks);
        }
    }

    /**
     * Picks exactly one clip by priority: death, then any special action, then a regular attack in
     * progress, then chase or walk when moving, else idle. Unlike the procedural path, attack here
     * takes precedence over movement instead of stacking with it.
     */
    private boolean applyRefined(T entity, float limbSwingAmount, float age, float yaw, float pitch, int lod) {
        // Returning false is the only way the procedural animation in m_6973_ runs.
        if (!RefinedAnimationPlayer.available("brute")) return false;
        float move = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
        // Death is fitted to 20 ticks of f_20919_, the same span applyDeath uses in the procedural
        // path.
        if (entity.f_20919_ > 0) {
            RefinedAnimationPlayer.apply("brute", "death",
                    RefinedAnimationPlayer.fitToTicks("brute", "death", entity.f_20919_, 20.0F),
                    refinedParts, 1.0F);
            return true;
        }
        int action = entity.bruteAction();
        if (action != BruteEntity.ACTION_NONE) {
            // An action value outside the five listed falls back to the "idle" clip, timed over
            // the default 20 ticks below.
            String clip = switch (action) {
                case BruteEntity.ACTION_HEAVY_ATTACK -> "heavy_attack";
                case BruteEntity.ACTION_CHARGE_WINDUP -> "charge_windup";
                case BruteEntity.ACTION_CHARGE -> "charge";
                case BruteEntity.ACTION_CHARGE_IMPACT -> "charge_impact";
                case BruteEntity.ACTION_STAGGER -> "stagger";
                default -> "idle";
            };
            // Computed once and shared by both the looping and the fitted timing below.
            float actionAge = entity.bruteActionAge(age);
            // The charge clip loops, the other clips are stretched over the action's length in ticks
            float clipTime = action == BruteEntity.ACTION_CHARGE
                    ? actionAge / 20.0F
                    : RefinedAnimationPlayer.fitToTicks("brute", clip, actionAge,
                            switch (action) {
                                // These tick lengths match the divisors in the procedural methods:
                                // 24 for applyHeavyAttack, 18 for applyChargeWindup, 11 for
                                // applyChargeImpact, 22 for applyStagger.
                                case BruteEntity.ACTION_HEAVY_ATTACK -> 24.0F;
                                case BruteEntity.ACTION_CHARGE_WINDUP -> 18.0F;
                                case BruteEntity.ACTION_CHARGE_IMPACT -> 11.0F;
                                case BruteEntity.ACTION_STAGGER -> 22.0F;
                                default -> 20.0F;
                            });
            RefinedAnimationPlayer.apply("brute", clip, clipTime, refinedParts, 1.0F);
            applyLook(yaw, pitch, action == BruteEntity.ACTION_CHARGE ? 0.16F : 0.34F);
        } else if (f_102608_ > 0.001F) {
            float duration = RefinedAnimationPlayer.duration("brute", "attack");
            RefinedAnimationPlayer.apply("brute", "attack", f_102608_ * duration, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.42F);
        } else if (move > 0.035F) {
            RefinedAnimationPlayer.apply("brute", entity.m_5912_() ? "chase" : "walk", age / 20.0F, refinedParts, 1.0F);
            applyLook(yaw, pitch, 0.68F);
        } else {
            RefinedAnimationPlayer.apply("brute", "idle", age / 20.0F, refinedParts, 1.0F);
            applyLook(yaw, pitch, 1.0F);
        }
        // The hit reaction is layered on after the main clip so it adds to that pose; it is
        // skipped at tier 2 and above, as in the procedural path.
        if (lod < 2) RefinedAnimationPlayer.applyHitReaction("brute", entity, age, refinedParts, 0.62F);
        // Reached on every branch once the clips are available, which is why the procedural path
        // never runs alongside them.
        return true;
    }

    /**
     * Standing motion from two waves with different rates (0.055 and 0.027 per age unit), so
     * breathing and weight shift drift in and out of step instead of repeating as one pattern. The
     * left arm subtracts the z term the right arm adds, mirroring the pose.
     */
    private void applyIdle(float age) {
        float breath = Mth.m_14031_(age * 0.055F);
        float weight = Mth.m_14031_(age * 0.027F);
        pelvis.f_104203_ += (1.7F + breath * 0.45F) * DEG;
        pelvis.f_104204_ += weight * 0.60F * DEG;
        pelvis.f_104205_ += (-0.5F + weight * 0.6F) * DEG;
        body.f_104203_ += (1.8F + breath * 1.1F) * DEG;
        body.f_104204_ += weight * 1.2F * DEG;
        body.f_104205_ += (-1.3F + weight * 1.3F) * DEG;
        body.f_104201_ += 0.06F + breath * 0.12F;
        body.f_104202_ += breath * 0.03F;
        chest.f_104203_ += (-1.5F - breath * 2.3F) * DEG;
        chest.f_104204_ += weight * 0.80F * DEG;
        head.f_104204_ += (-4.0F + weight * 5.0F) * DEG;
        head.f_104205_ += breath * 1.2F * DEG;
        rightArm.f_104203_ += (-8.0F - breath * 2.0F) * DEG;
        rightArm.f_104205_ += (3.0F + weight * 2.0F) * DEG;
        leftArm.f_104203_ += (-8.0F + breath * 2.0F) * DEG;
        leftArm.f_104205_ -= (3.0F + weight * 2.0F) * DEG;
        rightForearm.f_104203_ += (-12.0F - breath * 3.0F) * DEG;
        rightForearm.f_104205_ -= 2.0F * DEG;
        leftForearm.f_104203_ += (-12.0F + breath * 2.0F) * DEG;
        leftForearm.f_104205_ += 2.0F * DEG;
    }

    /**
     * A stride driven by limbSwing. Every swinging term is multiplied by amount, so a brute barely
     * moving gets a proportionally small stride; the legs take opposite signs of the same cycle
     * term so one swings forward while the other swings back.
     */
    private void applyLocomotion(boolean chase, float limbSwing, float amount, float age) {
        // Chasing raises the rate from 0.60 to 0.82, so the same limbSwing advances the stride
        // about 37 percent faster.
        float frequency = chase ? 0.82F : 0.60F;
        float phase = limbSwing * frequency;
        float cycle = Mth.m_14089_(phase);
        float side = Mth.m_14031_(phase);
        // Taking the absolute value keeps the body bob from going negative, so both halves of the
        // cycle push the body the same way.
        float stomp = Math.abs(Mth.m_14031_(phase));
        if (chase) {
            rightLeg.f_104203_ += cycle * 34.0F * DEG * amount;
            leftLeg.f_104203_ -= cycle * 34.0F * DEG * amount;
            rightShin.f_104203_ += (10.0F - cycle * 13.0F) * DEG * amount;
            leftShin.f_104203_ += (10.0F + cycle * 13.0F) * DEG * amount;
            pelvis.f_104203_ += 6.0F * DEG * amount;
            pelvis.f_104204_ += side * 1.70F * DEG * amount;
            pelvis.f_104205_ += side * 1.2F * DEG * amount;
            rightArm.f_104203_ += (-6.0F - cycle * 22.0F) * DEG * amount;
            leftArm.f_104203_ += (-7.5F + cycle * 22.5F) * DEG * amount;
            rightForearm.f_104203_ += (-13.0F - cycle * 5.0F) * DEG * amount;
            leftForearm.f_104203_ += (-13.0F + cycle * 5.0F) * DEG * amount;
            body.f_104203_ += 11.5F * DEG;
            body.f_104204_ += side * 3.0F * DEG * amount;
            body.f_104205_ += side * 1.9F * DEG * amount;
            body.f_104201_ += stomp * 0.32F * amount;
            chest.f_104203_ -= 1.5F * DEG;
            chest.f_104204_ += side * 2.0F * DEG * amount;
            head.f_104203_ -= 6.0F * DEG;
        } else {
            rightLeg.f_104203_ += cycle * 24.0F * DEG * amount;
            leftLeg.f_104203_ -= cycle * 22.0F * DEG * amount;
            rightShin.f_104203_ += (7.0F - cycle * 9.0F) * DEG * amount;
            leftShin.f_104203_ += (7.0F + cycle * 9.0F) * DEG * amount;
            pelvis.f_104203_ += 2.8F * DEG * amount;
            pelvis.f_104204_ += side * 1.1F * DEG * amount;
            pelvis.f_104205_ += side * 0.9F * DEG * amount;
            rightArm.f_104203_ += (-5.5F - cycle * 12.5F) * DEG * amount;
            leftArm.f_104203_ += (-6.0F + cycle * 13.0F) * DEG * amount;
            rightForearm.f_104203_ += (-10.0F - cycle * 4.0F) * DEG * amount;
            leftForearm.f_104203_ += (-10.0F + cycle * 4.0F) * DEG * amount;
            body.f_104203_ += 5.5F * DEG;
            body.f_104204_ += side * 2.0F * DEG * amount;
            body.f_104205_ += side * 1.6F * DEG * amount;
            body.f_104201_ += stomp * 0.26F * amount;
            chest.f_104204_ += side * 1.0F * DEG * amount;
            head.f_104203_ -= 3.0F * DEG;
        }
    }

    /**
     * Splits head turning between chest and head: yaw goes 16 percent to the chest and 72 percent
     * to the head, pitch 68 percent to the head only; weight scales all three.
     */
    private void applyLook(float netHeadYaw, float headPitch, float weight) {
        float yaw = netHeadYaw * DEG;
        float pitch = headPitch * DEG;
        chest.f_104204_ += yaw * 0.16F * weight;
        head.f_104204_ += yaw * 0.72F * weight;
        head.f_104203_ += pitch * 0.68F * weight;
    }

    /**
     * Routes each action to its method. Every method takes the time since the action began;
     * windup, charge and stagger also take the running age for a continuous tremor or sway that is
     * not tied to the action's start.
     */
    private void applySpecialAction(T entity, int action, float phaseAge, float limbSwing, float age) {
        switch (action) {
            case BruteEntity.ACTION_HEAVY_ATTACK -> applyHeavyAttack(phaseAge);
            case BruteEntity.ACTION_CHARGE_WINDUP -> applyChargeWindup(phaseAge, age);
            case BruteEntity.ACTION_CHARGE -> applyCharge(phaseAge, limbSwing, age);
            case BruteEntity.ACTION_CHARGE_IMPACT -> applyChargeImpact(phaseAge);
            case BruteEntity.ACTION_STAGGER -> applyStagger(phaseAge, age);
            default -> {
            }
        }
    }

    /**
     * A one-armed swing: trunk, chest and head twist toward the strike, the right arm and forearm
     * do the big swing, and the left arm only pulls back slightly.
     */
    private void applyAttack(float progress) {
        float p = Mth.m_14036_(progress, 0.0F, 1.0F);
        float strike = Mth.m_14031_(p * (float) Math.PI);
        // snap feeds m_14116_(p) instead of p into the same curve as strike, giving the right arm
        // a second term timed differently from the rest of the body.
        float snap = Mth.m_14031_(Mth.m_14116_(p) * (float) Math.PI);
        pelvis.f_104203_ += strike * 6.0F * DEG;
        pelvis.f_104204_ += strike * 4.0F * DEG;
        pelvis.f_104205_ += strike * 2.5F * DEG;
        body.f_104203_ += strike * 12.0F * DEG;
        body.f_104204_ += strike * 9.0F * DEG;
        body.f_104205_ += strike * 6.0F * DEG;
        chest.f_104203_ += strike * 12.0F * DEG;
        chest.f_104204_ += strike * 11.0F * DEG;
        head.f_104203_ -= strike * 12.0F * DEG;
        head.f_104204_ += strike * 10.0F * DEG;
        rightArm.f_104203_ -= (strike * 68.0F + snap * 18.0F) * DEG;
        rightArm.f_104204_ += strike * 16.0F * DEG;
        rightArm.f_104205_ += strike * 6.0F * DEG;
        rightForearm.f_104203_ -= (strike * 42.0F + snap * 12.0F) * DEG;
        leftArm.f_104203_ -= strike * 16.0F * DEG;
        leftArm.f_104204_ -= strike * 8.0F * DEG;
        leftArm.f_104205_ -= strike * 4.0F * DEG;
    }

    /**
     * A two-handed overhead slam over 24 ticks, split into phases by t: wind from 0 to 0.46, slam
     * from 0.46 to 0.74, recover from 0.74 to 1.
     */
    private void applyHeavyAttack(float age) {
        // For example age 12 gives 12 / 24 = 0.5, inside the slam phase.
        float t = Mth.m_14036_(age / 24.0F, 0.0F, 1.0F);
        float wind = smooth(Mth.m_14036_(t / 0.46F, 0.0F, 1.0F));
        float slam = smooth(Mth.m_14036_((t - 0.46F) / 0.28F, 0.0F, 1.0F));
        float recover = smooth(Mth.m_14036_((t - 0.74F) / 0.26F, 0.0F, 1.0F));
        // Each pose is one ramp times the complement of the next, so only one dominates at a time.
        // At t = 0.46 the wind ramp's input t / 0.46 reaches 1 just as the slam input (t - 0.46) /
        // 0.28 starts from 0; at t = 0.74 the slam input reaches 1 as the recover input starts.
        float windPose = wind * (1.0F - slam);
        float hitPose = slam * (1.0F - recover);
        // Most parts blend two targets: negative wind terms raise the arms and lean back, positive
        // hit terms drive them down and forward.
        pelvis.f_104203_ += (-5.0F * windPose + 9.0F * hitPose) * DEG;
        pelvis.f_104201_ += hitPose * 0.18F;
        body.f_104203_ += (-8.0F * windPose + 15.0F * hitPose) * DEG;
        chest.f_104203_ += (-22.0F * windPose + 14.0F * hitPose) * DEG;
        head.f_104203_ += (16.0F * windPose - 18.0F * hitPose) * DEG;
        rightArm.f_104203_ += (-106.0F * windPose + 32.0F * hitPose) * DEG;
        leftArm.f_104203_ += (-106.0F * windPose + 32.0F * hitPose) * DEG;
        rightArm.f_104204_ -= 8.0F * windPose * DEG;
        leftArm.f_104204_ += 8.0F * windPose * DEG;
        rightForearm.f_104203_ += (-74.0F * windPose + 40.0F * hitPose) * DEG;
        leftForearm.f_104203_ += (-74.0F * windPose + 40.0F * hitPose) * DEG;
        rightLeg.f_104203_ += (18.0F * windPose - 16.0F * hitPose) * DEG;
        leftLeg.f_104203_ += (-18.0F * windPose + 16.0F * hitPose) * DEG;
        rightShin.f_104203_ += (18.0F * windPose + 8.0F * hitPose) * DEG;
        leftShin.f_104203_ += (12.0F * windPose + 10.0F * hitPose) * DEG;
        body.f_104201_ += hitPose * 0.42F;
    }

    /**
     * Crouches and raises both arms over 18 ticks as t ramps up, with a tremor that grows as the
     * windup completes.
     */
    private void applyChargeWindup(float age, float idleAge) {
        // The cubic in smooth eases the ramp: an input of 0.5 (9 of 18 ticks) gives 0.5, and 0.25
        // gives 0.15625.
        float t = smooth(age / 18.0F);
        // Scaling by t * t keeps the shaking nearly absent early: at t = 0.5 it is only a quarter
        // strength.
        float tremor = Mth.m_14031_(idleAge * 1.1F) * t * t;
        pelvis.f_104203_ += -5.0F * DEG * t;
        pelvis.f_104201_ += 0.10F * t;
        // The expression reduces to -t * t degrees, so at t = 0.5 the body tilts a quarter degree.
        body.f_104203_ += (-1.0F + 1.0F * (1.0F - t)) * DEG * t;
        body.f_104205_ -= 2.0F * DEG * t;
        chest.f_104203_ -= 14.0F * DEG * t;
        head.f_104203_ += 10.0F * DEG * t;
        rightArm.f_104203_ -= 38.0F * DEG * t;
        leftArm.f_104203_ -= 38.0F * DEG * t;
        rightArm.f_104204_ -= 7.0F * DEG * t;
        leftArm.f_104204_ += 7.0F * DEG * t;
        rightArm.f_104205_ += 10.0F * DEG * t;
        leftArm.f_104205_ -= 10.0F * DEG * t;
        rightForearm.f_104203_ -= 16.0F * DEG * t;
        leftForearm.f_104203_ -= 16.0F * DEG * t;
        rightLeg.f_104203_ += 18.0F * DEG * t;
        leftLeg.f_104203_ -= 18.0F * DEG * t;
        rightShin.f_104203_ += 18.0F * DEG * t;
        leftShin.f_104203_ += 12.0F * DEG * t;
        body.f_104205_ += tremor * 1.2F * DEG;
        head.f_104205_ -= tremor * 2.0F * DEG;
    }

    /**
     * A running pose that settles in over the first 5 ticks of the charge, with a leg cycle at
     * 1.02 times limbSwing, faster than both walk (0.60) and chase (0.82).
     */
    private void applyCharge(float phaseAge, float limbSwing, float age) {
        // phaseAge 2.5 gives an input of 0.5 and a settle of 0.5, so the pose is half applied
        // mid-way through the settle time.
        float settle = smooth(Mth.m_14036_(phaseAge / 5.0F, 0.0F, 1.0F));
        float phase = limbSwing * 1.02F;
        float run = Mth.m_14089_(phase);
        float stomp = Math.abs(Mth.m_14031_(phase));
        pelvis.f_104203_ += 10.0F * DEG * settle;
        pelvis.f_104205_ += Mth.m_14031_(age * 0.34F) * 0.6F * DEG * settle;
        body.f_104203_ += 10.0F * DEG * settle;
        body.f_104205_ -= 2.0F * DEG * settle;
        body.f_104201_ += stomp * 0.30F * settle;
        chest.f_104203_ -= 6.0F * DEG * settle;
        head.f_104203_ -= 8.0F * DEG * settle;
        rightArm.f_104203_ -= (32.0F + run * 4.0F) * DEG * settle;
        leftArm.f_104203_ -= (32.0F - run * 4.0F) * DEG * settle;
        rightArm.f_104204_ -= 6.0F * DEG * settle;
        leftArm.f_104204_ += 6.0F * DEG * settle;
        rightArm.f_104205_ += 10.0F * DEG * settle;
        leftArm.f_104205_ -= 10.0F * DEG * settle;
        rightForearm.f_104203_ -= 18.0F * DEG * settle;
        leftForearm.f_104203_ -= 18.0F * DEG * settle;
        rightLeg.f_104203_ += run * 36.0F * DEG * settle;
        leftLeg.f_104203_ -= run * 32.0F * DEG * settle;
        rightShin.f_104203_ += (12.0F - run * 14.0F) * DEG * settle;
        leftShin.f_104203_ += (12.0F + run * 14.0F) * DEG * settle;
        // The body's f_104205_ also received a fixed -2 degrees above; this sway adds on top of
        // it, so the two accumulate instead of one replacing the other.
        body.f_104205_ += Mth.m_14031_(age * 0.34F) * 1.1F * DEG * settle;
    }

    /**
     * Full impact pose at the moment the action starts, fading out over 11 ticks.
     */
    private void applyChargeImpact(float age) {
        float t = Mth.m_14036_(age / 11.0F, 0.0F, 1.0F);
        // hit runs opposite to the ramp: 1 at age 0, 0.5 at age 5.5, 0 at age 11.
        float hit = 1.0F - smooth(t);
        pelvis.f_104203_ += 14.0F * DEG * hit;
        pelvis.f_104201_ += 0.18F * hit;
        body.f_104203_ += 20.0F * DEG * hit;
        body.f_104205_ += 3.0F * DEG * hit;
        chest.f_104203_ += 12.0F * DEG * hit;
        head.f_104203_ -= 24.0F * DEG * hit;
        rightArm.f_104203_ -= 84.0F * DEG * hit;
        leftArm.f_104203_ -= 84.0F * DEG * hit;
        rightArm.f_104204_ -= 4.0F * DEG * hit;
        leftArm.f_104204_ += 4.0F * DEG * hit;
        rightForearm.f_104203_ -= 42.0F * DEG * hit;
        leftForearm.f_104203_ -= 42.0F * DEG * hit;
        rightLeg.f_104203_ -= 16.0F * DEG * hit;
        leftLeg.f_104203_ += 16.0F * DEG * hit;
        rightShin.f_104203_ += 24.0F * DEG * hit;
        leftShin.f_104203_ += 18.0F * DEG * hit;
        body.f_104201_ += 0.42F * hit;
    }

    /**
     * A stagger over 22 ticks: the pose eases in over the first 33 percent (about 7.3 ticks),
     * holds until 58 percent (about 12.8 ticks), then eases out over the last 42 percent.
     */
    private void applyStagger(float age, float idleAge) {
        float t = Mth.m_14036_(age / 22.0F, 0.0F, 1.0F);
        // enter and leave multiply into pose, so the stagger is fully applied only while both are
        // at 1.
        float enter = smooth(Mth.m_14036_(t / 0.33F, 0.0F, 1.0F));
        float leave = 1.0F - smooth(Mth.m_14036_((t - 0.58F) / 0.42F, 0.0F, 1.0F));
        float pose = enter * leave;
        // The wobble is scaled by pose, so it fades in and out with the stagger instead of
        // starting or stopping with a jump.
        float wobble = Mth.m_14031_(idleAge * 0.64F) * pose;
        pelvis.f_104203_ += 3.0F * DEG * pose;
        pelvis.f_104204_ += wobble * 5.0F * DEG;
        pelvis.f_104205_ -= wobble * 3.0F * DEG;
        body.f_104203_ += 5.0F * DEG * pose;
        body.f_104204_ += wobble * 12.0F * DEG;
        body.f_104205_ -= wobble * 8.0F * DEG;
        chest.f_104203_ -= 3.0F * DEG * pose;
        chest.f_104204_ += wobble * 14.0F * DEG;
        head.f_104203_ -= 5.0F * DEG * pose;
        head.f_104204_ -= wobble * 17.0F * DEG;
        head.f_104205_ += wobble * 8.0F * DEG;
        rightArm.f_104203_ += (22.0F * pose + wobble * 12.0F) * DEG;
        leftArm.f_104203_ += (22.0F * pose - wobble * 12.0F) * DEG;
        rightArm.f_104205_ += 14.0F * pose * DEG;
        leftArm.f_104205_ -= 14.0F * pose * DEG;
        rightForearm.f_104203_ += 6.0F * pose * DEG;
        leftForearm.f_104203_ += 6.0F * pose * DEG;
        rightShin.f_104203_ += (12.0F + wobble * 5.0F) * pose * DEG;
        leftShin.f_104203_ += (10.0F - wobble * 5.0F) * pose * DEG;
    }

    /**
     * A fallback flinch whose strength is f_20916_ / 10 with bounds 0 and 1, so a value of 5 gives
     * half strength.
     */
    private void applyHurt(int hurtTime, float age) {
        float strength = Mth.m_14036_(hurtTime / 10.0F, 0.0F, 1.0F);
        // Bit 2 of the sum picks the twist direction, flipping every two steps: sums 0 and 1 give
        // +1, 2 and 3 give -1, 4 and 5 give +1 again.
        float side = (((hurtTime + (int) age) & 2) == 0) ? 1.0F : -1.0F;
        pelvis.f_104203_ -= strength * 2.0F * DEG;
        pelvis.f_104204_ += side * strength * 4.0F * DEG;
        pelvis.f_104205_ -= side * strength * 3.0F * DEG;
        body.f_104203_ -= strength * 4.0F * DEG;
        body.f_104204_ += side * strength * 12.0F * DEG;
        body.f_104205_ -= side * strength * 9.0F * DEG;
        chest.f_104203_ += strength * 6.0F * DEG;
        chest.f_104204_ += side * strength * 13.0F * DEG;
        head.f_104203_ -= strength * 10.0F * DEG;
        head.f_104204_ -= side * strength * 15.0F * DEG;
        head.f_104205_ += side * strength * 10.0F * DEG;
        rightArm.f_104203_ += strength * 30.0F * DEG;
        leftArm.f_104203_ += strength * 30.0F * DEG;
        rightArm.f_104205_ += side * strength * 14.0F * DEG;
        leftArm.f_104205_ -= side * strength * 14.0F * DEG;
    }

    /**
     * Collapses to one side over 20 ticks of f_20919_, reaching the full pose at 20 and holding it
     * after.
     */
    private void applyDeath(int deathTime) {
        // f_20919_ is an int, so the division by 20.0F keeps fractions: 10 gives 0.5, and smooth
        // keeps it at 0.5.
        float t = smooth(Mth.m_14036_(deathTime / 20.0F, 0.0F, 1.0F));
        pelvis.f_104203_ += 28.0F * DEG * t;
        pelvis.f_104204_ -= 12.0F * DEG * t;
        pelvis.f_104205_ += 13.0F * DEG * t;
        body.f_104203_ += 34.0F * DEG * t;
        body.f_104204_ -= 26.0F * DEG * t;
        body.f_104205_ += 28.0F * DEG * t;
        body.f_104201_ += 1.55F * t;
        chest.f_104203_ -= 4.0F * DEG * t;
        chest.f_104204_ -= 30.0F * DEG * t;
        head.f_104203_ += 31.0F * DEG * t;
        head.f_104204_ -= 22.0F * DEG * t;
        head.f_104205_ += 24.0F * DEG * t;
        rightArm.f_104203_ += 60.0F * DEG * t;
        rightArm.f_104204_ -= 32.0F * DEG * t;
        rightArm.f_104205_ += 46.0F * DEG * t;
        leftArm.f_104203_ += 60.0F * DEG * t;
        leftArm.f_104204_ += 32.0F * DEG * t;
        leftArm.f_104205_ -= 46.0F * DEG * t;
        rightForearm.f_104203_ += 30.0F * DEG * t;
        leftForearm.f_104203_ += 30.0F * DEG * t;
        rightLeg.f_104203_ -= 34.0F * DEG * t;
        rightLeg.f_104205_ -= 8.0F * DEG * t;
        rightShin.f_104203_ += 28.0F * DEG * t;
        leftLeg.f_104203_ += 8.0F * DEG * t;
        leftLeg.f_104205_ += 9.0F * DEG * t;
        leftShin.f_104203_ -= 16.0F * DEG * t;
    }

    /**
     * Ease curve used by every phased action. The input is first bounded to 0..1, then t * t * (3
     * - 2t) gives zero slope at both ends.
     */
    private static float smooth(float value) {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        // At t = 0, 0.5 and 1 the curve returns 0, 0.5 and 1, so phase boundaries line up exactly.
        return t * t * (3.0F - 2.0F * t);
    }
}
