/*
 * Adds temporary hit-reaction rotations, plus a pelvis offset for leg hits, on top of an
 * infected's already posed parts. apply reads the reaction code and its age from the entity,
 * builds an envelope that rises and falls, scales it by weight and the entity's hit strength, and
 * spreads fixed degree amounts over the body per reaction, signed by side. It returns true while a
 * reaction is within its span, even when the added amount is negligible.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Applies short hit-reaction impulses to infected model parts as additive rotations and offsets.
 * The entity supplies the reaction type, timing and strength.
 */
final class InfectedHitReactionAnimator {
    /**
     * Multiplier for every degree amount in add before it is added to the part's f_104203_,
     * f_104204_ and f_104205_ fields.
     */
    private static final float DEG = 0.017453292F;

    private InfectedHitReactionAnimator() {}

    static boolean apply(AbstractInfected entity, float ageInTicks,
                         ModelPart pelvis, ModelPart torso, ModelPart upperTorso, ModelPart neck,
                         ModelPart head, ModelPart jaw, ModelPart rightArm, ModelPart leftArm,
                         ModelPart rightLeg, ModelPart leftLeg, float weight) {
        int reaction = entity.lastHitReaction();
        // A reaction at exactly HIT_REACTION_TICKS still counts as active; only later ages return
        // false.
        float age = entity.hitReactionAge(ageInTicks);
        // Reactions last 11 ticks: a quick ease-in over the first 24%, then an ease-out.
        if (reaction == AbstractInfected.HIT_NONE || age > AbstractInfected.HIT_REACTION_TICKS) return false;
        float unit = Mth.m_14036_(age / AbstractInfected.HIT_REACTION_TICKS, 0F, 1F);
        float enter = smooth(Mth.m_14036_(unit / 0.24F, 0F, 1F));
        // enter and leave multiply, so the envelope is 0 at unit 0 and unit 1 and reaches 1 at
        // unit 0.24, where smooth sees 1 for enter and 0 for leave.
        float leave = 1F - smooth(Mth.m_14036_((unit - 0.24F) / 0.76F, 0F, 1F));
        // The product of weight and hitReactionStrength passes through m_14036_ with limits 0 and
        // 1.75 before scaling the envelope.
        float strength = enter * leave * Mth.m_14036_(weight * entity.hitReactionStrength(), 0F, 1.75F);
        // A near-zero strength skips the edits but still reports the reaction as active.
        if (strength <= 0.001F) return true;
        // Without a torso, upperTorso receives both the core amounts and its own.
        ModelPart core = torso != null ? torso : upperTorso;
        switch (reaction) {
            case AbstractInfected.HIT_HEAD_FRONT -> {
                add(pelvis, -2.0F * strength, 0F, 0F);
                add(core, -4.0F * strength, 0F, 0F);
                add(upperTorso, -2.0F * strength, 0F, 0F);
                add(neck, -10.0F * strength, 0F, 0F);
                add(head, -22.0F * strength, 0F, 0F);
                add(jaw, 8.0F * strength, 0F, 0F);
            }
            case AbstractInfected.HIT_HEAD_LEFT, AbstractInfected.HIT_HEAD_RIGHT -> {
                // Left hits use +1 and right hits -1, so one set of amounts mirrors the motion.
                float side = reaction == AbstractInfected.HIT_HEAD_LEFT ? 1F : -1F;
                add(pelvis, 0F, 0F, side * 2.0F * strength);
                add(core, 0F, side * 3.0F * strength, side * 5.0F * strength);
                add(upperTorso, 0F, side * 2.0F * strength, side * 3.0F * strength);
                add(neck, -2.0F * strength, side * 10.0F * strength, side * 8.0F * strength);
                add(head, -4.0F * strength, side * 18.0F * strength, side * 16.0F * strength);
                add(jaw, 5.0F * strength, side * 2.0F * strength, 0F);
            }
            case AbstractInfected.HIT_TORSO_FRONT, AbstractInfected.HIT_TORSO_BACK -> {
                // Front hits use -1, pitching the body one way while neck, head and arms
                // counter-rotate the other.
                float back = reaction == AbstractInfected.HIT_TORSO_FRONT ? -1F : 1F;
                add(pelvis, back * 3.0F * strength, 0F, 0F);
                add(core, back * 10.0F * strength, 0F, 0F);
                add(upperTorso, back * 5.5F * strength, 0F, 0F);
                add(neck, -back * 3.0F * strength, 0F, 0F);
                add(head, -back * 5.0F * strength, 0F, 0F);
                add(rightArm, -back * 5.0F * strength, 0F, 2.0F * strength);
                add(leftArm, -back * 5.0F * strength, 0F, -2.0F * strength);
            }
            case AbstractInfected.HIT_ARM_LEFT, AbstractInfected.HIT_ARM_RIGHT -> {
                boolean right = reaction == AbstractInfected.HIT_ARM_RIGHT;
                float side = right ? -1F : 1F;
                add(pelvis, 0F, side * 2.0F * strength, side * 1.5F * strength);
                add(core, 0F, side * 4.0F * strength, side * 4.0F * strength);
                add(head, 0F, -side * 5.0F * strength, -side * 4.0F * strength);
                // Only the struck arm gets the large swing; at strength 1 that is -24, ±8 and ±18
                // degrees.
                add(right ? rightArm : leftArm, -24.0F * strength, side * 8.0F * strength, side * 18.0F * strength);
            }
            case AbstractInfected.HIT_LEG_LEFT, AbstractInfected.HIT_LEG_RIGHT -> {
                boolean right = reaction == AbstractInfected.HIT_LEG_RIGHT;
                float side = right ? -1F : 1F;
                add(pelvis, 4.0F * strength, 0F, side * 4.0F * strength);
                // Leg hits also translate the pelvis: at strength 1, 0.2 sideways in f_104200_ and
                // -0.28 in f_104201_.
                addPos(pelvis, side * 0.2F * strength, -0.28F * strength, 0F);
                add(core, -3.0F * strength, 0F, -side * 3.0F * strength);
                add(head, 2.0F * strength, -side * 3.0F * strength, -side * 2.0F * strength);
                add(right ? rightLeg : leftLeg, -26.0F * strength, side * 4.0F * strength, side * 7.0F * strength);
            }
            default -> { }
        }
        return true;
    }

    /**
     * Null parts are ignored, letting callers pass null for bones a model lacks; amounts add to
     * the part's existing values rather than replacing them.
     */
    private static void add(ModelPart part, float pitchDegrees, float yawDegrees, float rollDegrees) {
        if (part == null) return;
        part.f_104203_ += pitchDegrees * DEG;
        part.f_104204_ += yawDegrees * DEG;
        part.f_104205_ += rollDegrees * DEG;
    }

    private static void addPos(ModelPart part, float x, float y, float z) {
        if (part == null) return;
        part.f_104200_ += x;
        part.f_104201_ += y;
        part.f_104202_ += z;
    }

    /**
     * Cubic ease 3c² - 2c³: c = 0.5 gives 0.5, c = 0.25 gives 0.15625.
     */
    private static float smooth(float value) {
        float clamped = Mth.m_14036_(value, 0F, 1F);
        return clamped * clamped * (3F - 2F * clamped);
    }
}
