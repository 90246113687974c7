/*
 * Poses a jointed humanoid model for ScreamerEntity each frame. createBodyLayer builds the part
 * tree: pelvis to body, neck, head and jaw, body to arms, forearms and fingers, and pelvis to legs
 * and shins. The constructor keeps references to thirteen named parts, plus a name-to-part map for
 * clip playback. m_6973_ first calls m_233569_ on every part and picks an animation tier from
 * InfectedAnimationLod. It then either hands the whole pose to RefinedAnimationPlayer clips or
 * stacks procedural layers: death, idle, walk or chase, scream or look plus attack, and hit
 * reactions. Every procedural layer adds to the part fields rather than assigning them, so the
 * order of the layers and the opening per-part call decide the final pose.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.ScreamerEntity;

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

/**
 * The type bound lets m_6973_ read scream phase, investigation state and animation timing straight
 * from the entity without casts.
 */
public final class ScreamerModel<T extends ScreamerEntity> extends HierarchicalModel<T> {
	/**
	 * Layer key for this model: path screamer in the zombieapocalypse namespace, layer name main.
	 */
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "screamer"),
			"main");

	/**
	 * Outermost part, returned by m_142109_; the idle, walk, attack, hurt and death layers add
	 * whole-figure offsets to it.
	 */
	private final ModelPart root;
	private final ModelPart pelvis;
	private final ModelPart body;
	private final ModelPart neck;
	private final ModelPart head;
	private final ModelPart jaw;
	private final ModelPart rightArm;
	private final ModelPart rightForearm;
	private final ModelPart leftArm;
	private final ModelPart leftForearm;
	private final ModelPart rightLeg;
	private final ModelPart rightShin;
	private final ModelPart leftLeg;
	private final ModelPart leftShin;
	/**
	 * Name-to-part table given to RefinedAnimationPlayer so clips address parts by the same names
	 * createBodyLayer uses. It leaves out root and the finger parts, so clips cannot move those.
	 */
	private final Map<String, ModelPart> refinedParts;
	/**
	 * Degrees-to-radians factor, pi/180, so rotations can be written in degrees; for example 6.0F
	 * * DEG is about 0.1047.
	 */
	private static final float DEG = 0.017453292F;

	/**
	 * Walks the tree in the same parent order createBodyLayer builds it, so each name string here
	 * has to match the one given to that child there.
	 */
	public ScreamerModel(ModelPart root) {
		this.root = root;
		this.pelvis = root.m_171324_("pelvis");
		this.body = pelvis.m_171324_("body");
		this.neck = body.m_171324_("neck");
		this.head = neck.m_171324_("head");
		this.jaw = head.m_171324_("jaw");
		this.rightArm = body.m_171324_("right_arm");
		this.rightForearm = rightArm.m_171324_("right_forearm");
		this.leftArm = body.m_171324_("left_arm");
		this.leftForearm = leftArm.m_171324_("left_forearm");
		this.rightLeg = pelvis.m_171324_("right_leg");
		this.rightShin = rightLeg.m_171324_("right_shin");
		this.leftLeg = pelvis.m_171324_("left_leg");
		this.leftShin = leftLeg.m_171324_("left_shin");
		// Map.ofEntries yields an unmodifiable map and throws on a duplicate key, so a repeated
		// part name fails at construction instead of silently replacing a part.
		this.refinedParts = Map.ofEntries(
				Map.entry("pelvis", pelvis),
				Map.entry("body", body),
				Map.entry("neck", neck),
				Map.entry("head", head),
				Map.entry("jaw", jaw),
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
	 * Builds the static mesh. Each child's pose is given relative to its parent, so moving a
	 * parent carries all of its descendants. Mirrored pairs differ only in the sign of their x
	 * values, such as the arms at -4.25 and 4.25 and the legs at -1.75 and 1.75.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		// The pelvis carries no cubes; it only groups the body and both legs, so a pelvis offset
		// moves the whole figure below root.
		PartDefinition pelvis = root.m_171599_(
				"pelvis",
				CubeListBuilder.m_171558_(),
				PartPose.f_171404_);
		// The torso uses a core box plus several thin overlay boxes; its pose places it relative
		// to the pelvis.
		PartDefinition body = pelvis.m_171599_(
				"body",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 34)
						.m_171488_(-3.0F, -5.0F, -1.75F, 6.0F, 9.0F, 3.5F, new CubeDeformation(0.0F))
						.m_171514_(24, 34)
						.m_171488_(-4.25F, -5.5F, -2.25F, 8.5F, 3.0F, 4.5F, new CubeDeformation(0.0F))
						.m_171514_(52, 34)
						.m_171488_(-2.5F, -2.4F, -2.15F, 5.0F, 1.0F, 0.75F, new CubeDeformation(0.0F))
						.m_171514_(52, 38)
						.m_171488_(-2.5F, -0.3F, -2.05F, 5.0F, 1.0F, 0.65F, new CubeDeformation(0.0F))
						.m_171514_(52, 42)
						.m_171488_(-2.25F, 1.8F, -1.95F, 4.5F, 1.0F, 0.55F, new CubeDeformation(0.0F))
						.m_171514_(24, 46)
						.m_171488_(-0.75F, -4.8F, 1.55F, 1.5F, 8.0F, 0.75F, new CubeDeformation(0.0F))
						.m_171514_(32, 46)
						.m_171488_(-4.0F, -4.9F, 1.45F, 3.0F, 2.2F, 0.7F, new CubeDeformation(0.0F))
						.m_171514_(44, 46)
						.m_171488_(1.0F, -4.9F, 1.45F, 3.0F, 2.2F, 0.7F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.0F, 11.5F, 0.35F, 0.1F, 0.0F, 0.0F));

		// The neck hangs from the body's upper edge; the head and jaw below inherit its pose.
		PartDefinition neck = body.m_171599_(
				"neck",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 50)
						.m_171488_(-1.4F, -6.6F, -1.35F, 2.8F, 7.0F, 2.7F, new CubeDeformation(0.0F))
						.m_171514_(12, 50)
						.m_171488_(-1.75F, -3.8F, -1.65F, 3.5F, 3.0F, 3.3F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.0F, -5.0F, -0.25F, -0.26F, 0.0F, 0.0F));

		PartDefinition head = neck.m_171599_(
				"head",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 0)
						.m_171488_(-3.6F, -4.0F, -3.4F, 7.2F, 6.6F, 6.8F, new CubeDeformation(0.0F))
						.m_171514_(32, 0)
						.m_171488_(-3.9F, -4.4F, -3.7F, 7.8F, 1.6F, 7.4F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.0F, -6.0F, -0.35F, -0.1F, 0.0F, 0.0F));

		// The jaw is a child of the head, so its own rotation offsets open the mouth on top of any
		// head motion.
		head.m_171599_(
				"jaw",
				CubeListBuilder.m_171558_()
						.m_171514_(32, 12)
						.m_171488_(-3.0F, -0.25F, -2.25F, 6.0F, 4.8F, 4.5F, new CubeDeformation(0.0F))
						.m_171514_(54, 12)
						.m_171488_(-2.4F, 0.15F, -2.65F, 4.8F, 0.9F, 0.8F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.0F, 2.25F, -1.0F, 0.3F, 0.0F, 0.0F));

		// The right arm pivots from the body's upper right corner; its forearm below is placed 7
		// units down from that pivot.
		PartDefinition rightArm = body.m_171599_(
				"right_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 64)
						.m_171488_(-2.2F, -1.2F, -1.3F, 2.5F, 8.5F, 2.6F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-4.25F, -4.0F, 0.0F, 0.16F, 0.0F, 0.08F));
		PartDefinition rightForearm = rightArm.m_171599_(
				"right_forearm",
				CubeListBuilder.m_171558_()
						.m_171514_(12, 64)
						.m_171488_(-1.25F, -0.2F, -1.15F, 2.2F, 8.2F, 2.3F, new CubeDeformation(0.0F))
						.m_171514_(24, 64)
						.m_171488_(-1.7F, 7.2F, -1.55F, 3.1F, 2.4F, 3.1F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-0.7F, 7.0F, 0.0F, -0.12F, 0.0F, -0.05F));
		// Fingers are added as forearm children after the forearm exists; none of them is kept in
		// a field, so they only follow the forearm.
		addFingers(rightForearm, true);

		// Mirror of the right arm: the x offsets and the last pose value flip sign.
		PartDefinition leftArm = body.m_171599_(
				"left_arm",
				CubeListBuilder.m_171558_()
						.m_171514_(40, 64)
						.m_171488_(-0.3F, -1.2F, -1.3F, 2.5F, 8.5F, 2.6F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(4.25F, -4.0F, 0.0F, 0.16F, 0.0F, -0.08F));
		PartDefinition leftForearm = leftArm.m_171599_(
				"left_forearm",
				CubeListBuilder.m_171558_()
						.m_171514_(52, 64)
						.m_171488_(-0.95F, -0.2F, -1.15F, 2.2F, 8.2F, 2.3F, new CubeDeformation(0.0F))
						.m_171514_(64, 64)
						.m_171488_(-1.4F, 7.2F, -1.55F, 3.1F, 2.4F, 3.1F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.7F, 7.0F, 0.0F, -0.12F, 0.0F, 0.05F));
		addFingers(leftForearm, false);

		// The legs attach to the pelvis, not the body, so torso lean does not tilt them.
		PartDefinition rightLeg = pelvis.m_171599_(
				"right_leg",
				CubeListBuilder.m_171558_()
						.m_171514_(0, 84)
						.m_171488_(-1.6F, 0.0F, -1.5F, 3.0F, 8.2F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-1.75F, 15.0F, 0.2F, -0.08F, 0.0F, 0.0F));
		// The shin carries an extra box near its lower end, offset forward along z.
		rightLeg.m_171599_(
				"right_shin",
				CubeListBuilder.m_171558_()
						.m_171514_(16, 84)
						.m_171488_(-1.25F, 0.0F, -1.25F, 2.5F, 8.0F, 2.5F, new CubeDeformation(0.0F))
						.m_171514_(30, 84)
						.m_171488_(-1.5F, 7.0F, -3.0F, 3.0F, 2.0F, 4.5F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-0.1F, 7.6F, 0.0F, 0.1F, 0.0F, 0.0F));

		PartDefinition leftLeg = pelvis.m_171599_(
				"left_leg",
				CubeListBuilder.m_171558_()
						.m_171514_(48, 84)
						.m_171488_(-1.4F, 0.0F, -1.5F, 3.0F, 8.2F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(1.75F, 15.0F, 0.2F, -0.08F, 0.0F, 0.0F));
		leftLeg.m_171599_(
				"left_shin",
				CubeListBuilder.m_171558_()
						.m_171514_(64, 84)
						.m_171488_(-1.25F, 0.0F, -1.25F, 2.5F, 8.0F, 2.5F, new CubeDeformation(0.0F))
						.m_171514_(78, 84)
						.m_171488_(-1.5F, 7.0F, -3.0F, 3.0F, 2.0F, 4.5F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(0.1F, 7.6F, 0.0F, 0.1F, 0.0F, 0.0F));

		// Both 128 values are passed here together with the finished mesh.
		return LayerDefinition.m_171565_(mesh, 128, 128);
	}

	/**
	 * Adds three fingers under a forearm. dir is -1 for the right hand and +1 for the left, which
	 * mirrors the x offset and the last pose value of each finger. For example, finger_outer sits
	 * at x = -1.0 on the right hand and +1.0 on the left. finger_inner uses -dir, so it lands on
	 * the side opposite finger_outer. The three names repeat under each forearm, which is allowed
	 * because the parents differ.
	 */
	private static void addFingers(PartDefinition forearm, boolean right) {
		float dir = right ? -1.0F : 1.0F;
		forearm.m_171599_(
				"finger_outer",
				CubeListBuilder.m_171558_()
						.m_171514_(80, 64)
						.m_171488_(-0.45F, 0.0F, -0.45F, 0.9F, 3.8F, 0.9F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(dir * 1.0F, 9.0F, -0.65F, -0.18F, 0.0F, dir * 0.1F));
		forearm.m_171599_(
				"finger_middle",
				CubeListBuilder.m_171558_()
						.m_171514_(86, 64)
						.m_171488_(-0.45F, 0.0F, -0.45F, 0.9F, 4.3F, 0.9F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(dir * 0.15F, 9.2F, -0.85F, -0.26F, 0.0F, 0.0F));
		forearm.m_171599_(
				"finger_inner",
				CubeListBuilder.m_171558_()
						.m_171514_(92, 64)
						.m_171488_(-0.4F, 0.0F, -0.4F, 0.8F, 3.6F, 0.8F, new CubeDeformation(0.0F)),
				PartPose.m_171423_(-dir * 0.65F, 9.0F, -0.55F, -0.12F, 0.0F, -dir * 0.08F));
	}

	/**
	 * Returns the root part that m_6973_ iterates over at the start of every frame.
	 */
	@Override
	public net.minecraft.client.model.geom.ModelPart m_142109_() {
		return root;
	}

	/**
	 * Per-frame entry point. Priority runs as follows: refined clips end the method, death ends it
	 * next, and the remaining layers add up.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		// Runs m_233569_ on every part below root before any additive layer, so each += below
		// builds on whatever state that call leaves rather than on last frame's result.
		m_142109_().m_171331_().forEach(net.minecraft.client.model.geom.ModelPart::m_233569_);
		// Tiers of 2 or more skip both hit-reaction paths at the end of this method and at the end
		// of applyRefined.
		int infectedLod = InfectedAnimationLod.tier(entity);

		// The tier-adjusted age replaces the incoming value, so every later layer, including
		// scream timing, runs on the same adjusted clock.
		ageInTicks = InfectedAnimationLod.age(ageInTicks, infectedLod);
		// When refined clips exist for screamer, none of the procedural code below runs.
		if (applyRefined(entity, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, infectedLod))
			return;

		// Death overrides idle, walk, scream and attack; nothing else is added while it plays.
		if (entity.f_20919_ > 0) {
			applyDeath(entity.f_20919_);
			return;
		}

		// Idle motion is optional detail and depends on the tier.
		if (InfectedAnimationLod.secondaryDetail(infectedLod))
			applyIdle(ageInTicks);

		// Below 0.035 the walk cycle is skipped, so a tiny leftover swing amount does not make the
		// legs twitch.
		float movement = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
		// The walk cycle is suppressed while the scream animation plays.
		if (movement > 0.035F && !entity.isScreamAnimating())
			applyLocomotion(entity.m_5912_(), limbSwing, movement, ageInTicks);

		// While screaming, look weight drops to 0.16 so the head mostly keeps the scream pose, and
		// no attack is layered in.
		int phase = entity.screamPhase();
		if (phase != ScreamerEntity.SCREAM_NONE) {
			applyScream(phase, entity.screamPhaseAge(ageInTicks), ageInTicks);
			applyLook(netHeadYaw, headPitch, 0.16F);
		} else {
			applyLook(netHeadYaw, headPitch, 1.0F);
			// The attack layer only runs above this small threshold, which keeps it out of frames
			// where f_102608_ is effectively zero.
			if (f_102608_ > 0.001F)
				applyAttack(f_102608_);
		}
		// The && short-circuits, so InfectedHitReactionAnimator.apply is not called at tier 2 or
		// above. A null is passed for the one part this model does not have, and 1.08F scales the
		// reaction.
		boolean contextualHit = infectedLod < 2
			&& InfectedHitReactionAnimator.apply(entity, ageInTicks, pelvis, body, null, neck, head, jaw, rightArm,
				leftArm, rightLeg, leftLeg, 1.08F);
		// Fallback flinch, used only when the contextual reaction reported nothing and f_20916_ is
		// positive.
		if (infectedLod < 2 && !contextualHit && entity.f_20916_ > 0) applyHurt(entity.f_20916_, ageInTicks);
	}

	/**
	 * Returns false only when no refined clip set is available, which sends m_6973_ down the
	 * procedural path. Otherwise it picks exactly one base clip in priority order: death, scream
	 * phase, attack, movement, then listen or idle. It then applies a matching look weight and
	 * returns true. Clip time is in seconds, ticks divided by 20.
	 */
	private boolean applyRefined(T entity, float limbSwingAmount, float age, float yaw, float pitch, int infectedLod) {
		if (!RefinedAnimationPlayer.available("screamer")) return false;
		float move = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
		if (entity.f_20919_ > 0) {
			// Death is mapped onto the clip with a 20-tick span, the same span applyDeath uses.
			RefinedAnimationPlayer.apply("screamer", "death", RefinedAnimationPlayer.fitToTicks("screamer", "death", entity.f_20919_, 20.0F), refinedParts, 1.0F);
			return true;
		}
		int phase = entity.screamPhase();
		if (phase != ScreamerEntity.SCREAM_NONE) {
			// Any phase value other than the three named ones falls back to the idle clip.
			String clip = switch (phase) {
				case ScreamerEntity.SCREAM_WINDUP -> "scream_windup";
				case ScreamerEntity.SCREAM_ACTIVE -> "scream";
				case ScreamerEntity.SCREAM_RECOVERY -> "scream_recovery";
				default -> "idle";
			};
			float phaseAge = entity.screamPhaseAge(age);
			// The active scream plays in real time, for example 30 ticks gives 1.5 seconds. Windup
			// and recovery are fitted to 24- and 18-tick spans, the same spans applyScream uses to
			// compute its t.
			float clipTime = phase == ScreamerEntity.SCREAM_ACTIVE ? phaseAge / 20.0F
				: RefinedAnimationPlayer.fitToTicks("screamer", clip, phaseAge, phase == ScreamerEntity.SCREAM_WINDUP ? 24.0F : 18.0F);
			RefinedAnimationPlayer.apply("screamer", clip, clipTime, refinedParts, 1.0F);
			applyLook(yaw, pitch, 0.16F);
		} else if (f_102608_ > 0.001F) {
			// f_102608_ scales the clip duration, so a value of 0.5 on a 0.8-second clip samples
			// it at 0.4 seconds.
			float duration = RefinedAnimationPlayer.duration("screamer", "attack");
			RefinedAnimationPlayer.apply("screamer", "attack", f_102608_ * duration, refinedParts, 1.0F);
			applyLook(yaw, pitch, 0.5F);
		} else if (move > 0.035F) {
			// Chase or walk is chosen by the same m_5912_ flag applyLocomotion uses, with the same
			// 0.035 threshold.
			RefinedAnimationPlayer.apply("screamer", entity.m_5912_() ? "chase" : "walk", age / 20.0F, refinedParts, 1.0F);
			applyLook(yaw, pitch, 0.72F);
		} else {
			// Listen plays only when m_5448_ is null and the entity is investigating. Its time
			// goes through cycleTime, while idle uses raw seconds.
			boolean investigating = entity.m_5448_() == null && entity.isInvestigating();
			String clip = investigating ? "listen" : "idle";
			float time = investigating ? RefinedAnimationPlayer.cycleTime("screamer", clip, age / 20.0F) : age / 20.0F;
			RefinedAnimationPlayer.apply("screamer", clip, time, refinedParts, 1.0F);
			applyLook(yaw, pitch, 1.0F);
		}
		// The hit reaction is applied after the base clip so it layers on top of it.
		if (infectedLod < 2) RefinedAnimationPlayer.applyHitReaction("screamer", entity, age, refinedParts, 1.08F);
		return true;
	}

	/**
	 * Three oscillators with different rates drive the idle motion: breath (0.075 per tick), slow
	 * (0.041) and twitch. twitch is the product of a fast term (0.43) and a slow term (0.067), so
	 * the slow factor scales how strong the fast jitter is at any moment.
	 */
	private void applyIdle(float age) {
		float breath = Mth.m_14031_(age * 0.075F);
		float slow = Mth.m_14031_(age * 0.041F);
		float twitch = Mth.m_14031_(age * 0.43F) * Mth.m_14031_(age * 0.067F);
		root.f_104201_ += breath * 0.035F;
		pelvis.f_104203_ += (2.0F + breath * 0.45F) * DEG;
		pelvis.f_104204_ += slow * 0.8F * DEG;
		pelvis.f_104205_ += (-0.8F + slow * 0.7F) * DEG;
		body.f_104203_ += (-6.0F + breath * 1.1F) * DEG;
		body.f_104204_ += (-1.0F + slow * 2.0F) * DEG;
		body.f_104205_ += (-1.5F + slow * 1.8F) * DEG;
		neck.f_104203_ += (3.0F + twitch * 4.0F) * DEG;
		neck.f_104204_ += (-3.0F + slow * 10.0F + twitch * 4.0F) * DEG;
		neck.f_104205_ += (1.0F + twitch * 2.0F) * DEG;
		head.f_104203_ += (-3.0F + twitch * 3.0F) * DEG;
		head.f_104204_ += (-4.0F + slow * 12.0F + twitch * 5.0F) * DEG;
		head.f_104205_ += (2.0F + twitch * 3.0F) * DEG;
		// If the inner term swings between -1 and 1, then 0.5 + 0.5 times it spans 0 to 1. The jaw
		// then stays open between 6 and 13 degrees and never fully closes.
		jaw.f_104203_ += (6.0F + (0.5F + 0.5F * Mth.m_14031_(age * 0.16F)) * 7.0F) * DEG;
		rightArm.f_104203_ += (-5.0F + breath * 3.0F) * DEG;
		rightArm.f_104205_ += 3.0F * DEG;
		leftArm.f_104203_ += (-7.0F - breath * 2.0F) * DEG;
		leftArm.f_104205_ -= 4.0F * DEG;
		rightForearm.f_104203_ += (-12.0F + slow * 4.0F) * DEG;
		rightForearm.f_104205_ += 2.0F * DEG;
		leftForearm.f_104203_ += (-9.0F - slow * 4.0F) * DEG;
		leftForearm.f_104205_ -= 2.0F * DEG;
		rightLeg.f_104203_ += (1.5F + slow * 1.5F) * DEG;
		leftLeg.f_104203_ += (-1.0F - slow * 2.0F) * DEG;
		rightShin.f_104203_ += (2.0F + twitch * 2.0F) * DEG;
		leftShin.f_104203_ += (2.0F - twitch * 2.0F) * DEG;
	}

	/**
	 * limbSwing times frequency (1.03 for chase, 0.76 for walk) sets the stride phase. Legs take
	 * opposite signs of cycle so they alternate, and each arm swings against the leg on its own
	 * side. Shins use max(0, cycle) or max(0, -cycle), so each knee bends only in its own half of
	 * the stride. At chase with cycle 1 and amount 1, the right leg gets +42 degrees, the left leg
	 * -42, the right shin +28 and the left shin 0.
	 */
	private void applyLocomotion(boolean chase, float limbSwing, float amount, float age) {
		float frequency = chase ? 1.03F : 0.76F;
		float phase = limbSwing * frequency;
		float cycle = Mth.m_14089_(phase);
		float counter = Mth.m_14031_(phase);
		// bounce is never negative, so root only shifts one way and rises twice per stride.
		float bounce = Math.abs(Mth.m_14031_(phase));
		if (chase) {
			root.f_104201_ += bounce * 0.16F * amount;
			root.f_104202_ -= bounce * 0.025F * amount;
			pelvis.f_104203_ += 7.0F * DEG * amount;
			pelvis.f_104204_ += counter * 1.6F * DEG * amount;
			pelvis.f_104205_ += counter * 1.7F * DEG * amount;
			// The body, neck and head lean terms here are not multiplied by amount, so they appear
			// at full size as soon as locomotion runs.
			body.f_104203_ += 8.5F * DEG;
			body.f_104204_ += counter * 2.5F * DEG * amount;
			body.f_104205_ += counter * 3.0F * DEG * amount;
			neck.f_104203_ -= 5.0F * DEG;
			neck.f_104204_ += counter * 2.0F * DEG * amount;
			head.f_104203_ -= 6.0F * DEG;
			head.f_104204_ += counter * 2.5F * DEG * amount;
			jaw.f_104203_ += (4.0F + bounce * 3.0F) * DEG;
			rightLeg.f_104203_ += cycle * 42.0F * DEG * amount;
			leftLeg.f_104203_ -= cycle * 42.0F * DEG * amount;
			rightShin.f_104203_ += Math.max(0.0F, cycle) * 28.0F * DEG * amount;
			leftShin.f_104203_ += Math.max(0.0F, -cycle) * 29.0F * DEG * amount;
			rightArm.f_104203_ += (-14.0F - cycle * 39.0F) * DEG * amount;
			leftArm.f_104203_ += (-16.0F + cycle * 38.0F) * DEG * amount;
			rightArm.f_104205_ += 7.0F * DEG * amount;
			leftArm.f_104205_ -= 8.0F * DEG * amount;
			rightForearm.f_104203_ += (-9.0F - cycle * 5.0F) * DEG * amount;
			leftForearm.f_104203_ += (-10.0F + cycle * 5.0F) * DEG * amount;
		} else {
			root.f_104201_ += bounce * 0.1F * amount;
			pelvis.f_104203_ += 3.2F * DEG * amount;
			pelvis.f_104204_ += counter * 1.2F * DEG * amount;
			pelvis.f_104205_ += counter * 1.0F * DEG * amount;
			// As in the chase branch, the fixed body lean and the head offset apply at full size
			// regardless of amount.
			body.f_104203_ += 3.4F * DEG;
			body.f_104204_ += counter * 2.5F * DEG * amount;
			body.f_104205_ += counter * 2.2F * DEG * amount;
			neck.f_104203_ += counter * 2.5F * DEG * amount;
			head.f_104203_ -= 1.0F * DEG;
			head.f_104204_ += counter * 3.0F * DEG * amount;
			jaw.f_104203_ += (2.0F + bounce * 4.0F) * DEG;
			rightLeg.f_104203_ += cycle * 30.0F * DEG * amount;
			leftLeg.f_104203_ -= cycle * 30.0F * DEG * amount;
			rightShin.f_104203_ += Math.max(0.0F, cycle) * 23.0F * DEG * amount;
			leftShin.f_104203_ += Math.max(0.0F, -cycle) * 24.0F * DEG * amount;
			rightArm.f_104203_ += (-6.0F - cycle * 24.0F) * DEG * amount;
			leftArm.f_104203_ += (-7.0F + cycle * 24.0F) * DEG * amount;
			rightForearm.f_104203_ += (-7.0F - cycle * 5.0F) * DEG * amount;
			leftForearm.f_104203_ += (-7.0F + cycle * 5.0F) * DEG * amount;
		}
	}

	/**
	 * Splits the look between neck and head: yaw 35 and 65 percent, pitch 30 and 70 percent. For a
	 * net yaw of 40 at weight 1, the neck turns 14 degrees and the head 26; at weight 0.16 these
	 * become 2.24 and 4.16 degrees.
	 */
	private void applyLook(float netHeadYaw, float headPitch, float weight) {
		float yaw = netHeadYaw * DEG;
		float pitch = headPitch * DEG;
		neck.f_104204_ += yaw * 0.35F * weight;
		head.f_104204_ += yaw * 0.65F * weight;
		neck.f_104203_ += pitch * 0.30F * weight;
		head.f_104203_ += pitch * 0.70F * weight;
	}

	/**
	 * Each phase returns after its own block, so only one runs. Windup's target values for the
	 * pelvis (-5.5), body (-8), head (-22) and arms (-24 and 34) equal the fixed offsets of the
	 * active phase, and recovery starts from those values, so the pose lines up across phase
	 * changes.
	 */
	private void applyScream(int phase, float phaseAge, float age) {
		if (phase == ScreamerEntity.SCREAM_WINDUP) {
			// phaseAge is normalised over 24 ticks. For example, 12 ticks gives 0.5, which smooth
			// leaves at 0.5, and 6 ticks gives 0.25, which smooth turns into 0.15625.
			float t = smooth(phaseAge / 24.0F);
			root.f_104201_ += Mth.m_14179_(t, -0.08F, 0.16F);
			pelvis.f_104203_ += Mth.m_14179_(t, 2.0F, -5.5F) * DEG;
			pelvis.f_104205_ += Mth.m_14179_(t, -1.0F, 1.5F) * DEG;
			body.f_104203_ += Mth.m_14179_(t, 1.0F, -8.0F) * DEG;
			neck.f_104203_ += Mth.m_14179_(t, 2.0F, -22.0F) * DEG;
			head.f_104203_ += Mth.m_14179_(t, -3.0F, -22.0F) * DEG;
			jaw.f_104203_ += Mth.m_14179_(t, 7.0F, 68.0F) * DEG;
			rightArm.f_104203_ += Mth.m_14179_(t, -5.0F, -24.0F) * DEG;
			leftArm.f_104203_ += Mth.m_14179_(t, -7.0F, -24.0F) * DEG;
			rightArm.f_104204_ -= 8.0F * DEG * t;
			leftArm.f_104204_ += 8.0F * DEG * t;
			rightArm.f_104205_ += Mth.m_14179_(t, 4.0F, 34.0F) * DEG;
			leftArm.f_104205_ -= Mth.m_14179_(t, 4.0F, 34.0F) * DEG;
			rightForearm.f_104203_ += Mth.m_14179_(t, -10.0F, 18.0F) * DEG;
			leftForearm.f_104203_ += Mth.m_14179_(t, -8.0F, 18.0F) * DEG;
			rightForearm.f_104205_ += 10.0F * DEG * t;
			leftForearm.f_104205_ -= 10.0F * DEG * t;
			rightLeg.f_104203_ += 5.0F * DEG * t;
			leftLeg.f_104203_ -= 4.0F * DEG * t;
			rightShin.f_104203_ += 9.0F * DEG * t;
			leftShin.f_104203_ += 8.0F * DEG * t;
			// Scaling by t squared keeps the shake faint early in the windup: at t = 0.5 it is a
			// quarter strength.
			float shake = t * t * Mth.m_14031_(age * 1.12F);
			neck.f_104204_ += shake * 4.0F * DEG;
			head.f_104204_ -= shake * 6.0F * DEG;
			head.f_104205_ += shake * 4.0F * DEG;
			return;
		}
		// The active phase ignores phaseAge and runs off absolute age, so it holds steady for as
		// long as the entity stays in this phase.
		if (phase == ScreamerEntity.SCREAM_ACTIVE) {
			root.f_104201_ += 0.22F + Math.abs(Mth.m_14031_(age * 1.3F)) * 0.06F;
			float violent = Mth.m_14031_(age * 1.65F);
			float rapid = Mth.m_14031_(age * 2.45F);
			pelvis.f_104203_ -= 5.5F * DEG;
			pelvis.f_104204_ += violent * 0.7F * DEG;
			pelvis.f_104205_ += violent * 1.1F * DEG;
			body.f_104203_ -= 8.0F * DEG;
			body.f_104204_ += violent * 1.0F * DEG;
			body.f_104205_ += violent * 2.0F * DEG;
			neck.f_104203_ -= 21.0F * DEG;
			neck.f_104204_ += violent * 2.0F * DEG;
			neck.f_104205_ -= violent * 4.5F * DEG;
			head.f_104203_ -= 22.0F * DEG;
			head.f_104204_ += rapid * 3.5F * DEG;
			head.f_104205_ += rapid * 5.0F * DEG;
			jaw.f_104203_ += (81.0F + rapid * 6.0F) * DEG;
			rightArm.f_104203_ -= (24.0F + violent * 3.0F) * DEG;
			// The left arm uses the opposite sign of violent, so the two arms jitter out of step.
			leftArm.f_104203_ -= (24.0F - violent * 3.0F) * DEG;
			rightArm.f_104204_ -= 8.0F * DEG;
			leftArm.f_104204_ += 8.0F * DEG;
			rightArm.f_104205_ += (34.0F + violent * 3.0F) * DEG;
			leftArm.f_104205_ -= (34.0F - violent * 3.0F) * DEG;
			rightForearm.f_104203_ += (18.0F + violent * 4.0F) * DEG;
			leftForearm.f_104203_ += (18.0F - violent * 4.0F) * DEG;
			rightForearm.f_104205_ += 10.0F * DEG;
			leftForearm.f_104205_ -= 10.0F * DEG;
			rightShin.f_104203_ += (9.0F + Math.abs(violent) * 3.0F) * DEG;
			leftShin.f_104203_ += (8.0F + Math.abs(violent) * 3.0F) * DEG;
			return;
		}
		if (phase == ScreamerEntity.SCREAM_RECOVERY) {
			// Recovery is normalised over 18 ticks; inv falls from 1 to 0 and fades the root lift
			// and leg offsets as t rises.
			float t = smooth(phaseAge / 18.0F);
			float inv = 1.0F - t;
			root.f_104201_ += inv * 0.18F - Mth.m_14031_(t * 3.1415927F) * 0.07F;
			pelvis.f_104203_ += Mth.m_14179_(t, -5.5F, 2.0F) * DEG;
			pelvis.f_104205_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 1.4F * DEG;
			body.f_104203_ += Mth.m_14179_(t, -8.0F, 1.0F) * DEG;
			body.f_104204_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 2.5F * DEG;
			body.f_104205_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 3.5F * DEG;
			neck.f_104203_ += Mth.m_14179_(t, -22.0F, 2.0F) * DEG;
			neck.f_104204_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 5.0F * DEG;
			neck.f_104205_ -= Mth.m_14031_(t * 3.1415927F * 2.0F) * 4.5F * DEG;
			head.f_104203_ += Mth.m_14179_(t, -20.0F, -3.0F) * DEG;
			head.f_104204_ -= Mth.m_14031_(t * 3.1415927F * 2.0F) * 7.0F * DEG;
			head.f_104205_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 5.0F * DEG;
			jaw.f_104203_ += Mth.m_14179_(t, 76.0F, 7.0F) * DEG;
			rightArm.f_104203_ += Mth.m_14179_(t, -24.0F, -5.0F) * DEG;
			leftArm.f_104203_ += Mth.m_14179_(t, -24.0F, -7.0F) * DEG;
			rightArm.f_104205_ += Mth.m_14179_(t, 34.0F, 4.0F) * DEG;
			leftArm.f_104205_ -= Mth.m_14179_(t, 34.0F, 4.0F) * DEG;
			rightForearm.f_104203_ += Mth.m_14179_(t, 18.0F, -10.0F) * DEG;
			leftForearm.f_104203_ += Mth.m_14179_(t, 18.0F, -8.0F) * DEG;
			rightLeg.f_104203_ += inv * 5.0F * DEG;
			leftLeg.f_104203_ -= inv * 4.0F * DEG;
		}
	}

	private void applyScreamPose(float weight, boolean active, float age) {
		body.f_104203_ -= 22.0F * DEG * weight;
		body.f_104201_ -= 0.85F * weight;
		neck.f_104203_ -= 34.0F * DEG * weight;
		head.f_104203_ -= 26.0F * DEG * weight;
		jaw.f_104203_ += (active ? 76.0F : 64.0F) * DEG * weight;
		rightArm.f_104203_ -= 18.0F * DEG * weight;
		leftArm.f_104203_ -= 18.0F * DEG * weight;
		rightArm.f_104205_ += 34.0F * DEG * weight;
		leftArm.f_104205_ -= 34.0F * DEG * weight;
		rightForearm.f_104203_ += 17.0F * DEG * weight;
		leftForearm.f_104203_ += 17.0F * DEG * weight;
		rightLeg.f_104203_ -= 5.0F * DEG * weight;
		leftLeg.f_104203_ -= 5.0F * DEG * weight;
		rightShin.f_104203_ += 8.0F * DEG * weight;
		leftShin.f_104203_ += 8.0F * DEG * weight;
		if (active) {
			float chestPulse = (0.5F + 0.5F * Mth.m_14031_(age * 1.05F)) * weight;
			body.f_104203_ -= chestPulse * 2.5F * DEG;
			jaw.f_104203_ += chestPulse * 3.0F * DEG;
		}
	}

	/**
	 * p bounds progress to the range 0 to 1. strike and snap both come from p scaled by 3.1415927,
	 * and snap passes through m_14116_ first, so the jaw and the extra arm terms follow a
	 * different timing from the body. The right arm rises further than the left (86 against 70
	 * degrees).
	 */
	private void applyAttack(float progress) {
		float p = Mth.m_14036_(progress, 0.0F, 1.0F);
		float strike = Mth.m_14031_(p * 3.1415927F);
		float snap = Mth.m_14031_(Mth.m_14116_(p) * 3.1415927F);
		root.f_104201_ += strike * 0.1F;
		root.f_104202_ += strike * 0.16F;
		pelvis.f_104203_ += strike * 8.0F * DEG;
		pelvis.f_104204_ += strike * 3.0F * DEG;
		pelvis.f_104205_ += strike * 2.0F * DEG;
		body.f_104203_ += strike * 15.0F * DEG;
		body.f_104204_ += strike * 7.0F * DEG;
		body.f_104205_ += strike * 6.0F * DEG;
		neck.f_104203_ -= strike * 16.0F * DEG;
		neck.f_104204_ += strike * 5.0F * DEG;
		head.f_104203_ -= strike * 18.0F * DEG;
		head.f_104204_ += strike * 6.0F * DEG;
		jaw.f_104203_ += snap * 39.0F * DEG;
		rightArm.f_104203_ -= (strike * 86.0F + snap * 12.0F) * DEG;
		rightArm.f_104204_ += strike * 15.0F * DEG;
		rightArm.f_104205_ += strike * 10.0F * DEG;
		rightForearm.f_104203_ -= strike * 30.0F * DEG;
		leftArm.f_104203_ -= (strike * 70.0F + snap * 8.0F) * DEG;
		leftArm.f_104204_ -= strike * 13.0F * DEG;
		leftArm.f_104205_ -= strike * 12.0F * DEG;
		leftForearm.f_104203_ -= strike * 24.0F * DEG;
		rightLeg.f_104203_ -= strike * 20.0F * DEG;
		leftLeg.f_104203_ += strike * 18.0F * DEG;
	}

	/**
	 * strength is hurtTime over 10, so a hurtTime of 5 gives 0.5 and puts 7 degrees on the head's
	 * first offset.
	 */
	private void applyHurt(int hurtTime, float age) {
		float strength = Mth.m_14036_(hurtTime / 10.0F, 0.0F, 1.0F);
		// Bit 2 of the sum flips side every two ticks. Sums of 0 and 1 give +1, sums of 2 and 3
		// give -1, and sums of 4 and 5 give +1 again.
		float side = ((hurtTime + (int) age) & 2) == 0 ? 1.0F : -1.0F;
		root.f_104201_ += strength * 0.08F;
		root.f_104202_ += strength * 0.05F;
		pelvis.f_104203_ += strength * 2.0F * DEG;
		pelvis.f_104205_ += side * strength * 4.0F * DEG;
		body.f_104203_ += strength * 3.0F * DEG;
		body.f_104204_ -= side * strength * 4.0F * DEG;
		body.f_104205_ += side * strength * 10.0F * DEG;
		neck.f_104203_ += strength * 8.0F * DEG;
		neck.f_104204_ += side * strength * 7.0F * DEG;
		neck.f_104205_ -= side * strength * 15.0F * DEG;
		head.f_104203_ += strength * 14.0F * DEG;
		head.f_104204_ += side * strength * 13.0F * DEG;
		head.f_104205_ -= side * strength * 12.0F * DEG;
		jaw.f_104203_ += strength * 16.0F * DEG;
		rightArm.f_104203_ += strength * 12.0F * DEG;
		leftArm.f_104203_ -= strength * 11.0F * DEG;
		rightForearm.f_104203_ += strength * 8.0F * DEG;
		leftForearm.f_104203_ -= strength * 10.0F * DEG;
	}

	/**
	 * The collapse completes over 20 ticks of deathTime and then holds. For example, deathTime 10
	 * gives t = 0.5 and deathTime 5 gives t = 0.15625.
	 */
	private void applyDeath(int deathTime) {
		float t = smooth(Mth.m_14036_(deathTime / 20.0F, 0.0F, 1.0F));
		root.f_104201_ -= 1.05F * t;
		root.f_104202_ += 0.22F * t;
		root.f_104205_ += 8.0F * DEG * t;
		pelvis.f_104203_ += 24.0F * DEG * t;
		pelvis.f_104204_ += 8.0F * DEG * t;
		pelvis.f_104205_ += 14.0F * DEG * t;
		body.f_104203_ += 28.0F * DEG * t;
		body.f_104204_ += Mth.m_14031_(t * 3.1415927F * 2.0F) * 3.0F * DEG;
		body.f_104205_ += 19.0F * DEG * t;
		neck.f_104203_ += 48.0F * DEG * t;
		neck.f_104205_ -= 16.0F * DEG * t;
		head.f_104203_ += 40.0F * DEG * t;
		head.f_104205_ -= 10.0F * DEG * t;
		// The inner oscillation on the jaw is multiplied by t, so it starts at zero and grows as
		// the body falls.
		jaw.f_104203_ += (22.0F + Mth.m_14031_(t * 3.1415927F * 5.0F) * 6.0F) * DEG * t;
		rightArm.f_104203_ += 67.0F * DEG * t;
		rightArm.f_104205_ += 22.0F * DEG * t;
		leftArm.f_104203_ += 55.0F * DEG * t;
		leftArm.f_104205_ -= 14.0F * DEG * t;
		rightForearm.f_104203_ += 33.0F * DEG * t;
		rightForearm.f_104205_ += 13.0F * DEG * t;
		leftForearm.f_104203_ += 21.0F * DEG * t;
		leftForearm.f_104205_ -= 10.0F * DEG * t;
		rightLeg.f_104203_ -= 26.0F * DEG * t;
		rightLeg.f_104204_ += 2.0F * DEG * t;
		rightLeg.f_104205_ -= 5.0F * DEG * t;
		leftLeg.f_104203_ += 18.0F * DEG * t;
		leftLeg.f_104204_ -= 2.0F * DEG * t;
		leftLeg.f_104205_ += 5.0F * DEG * t;
		rightShin.f_104203_ += 27.0F * DEG * t;
		leftShin.f_104203_ += 17.0F * DEG * t;
	}

	/**
	 * Eases t from 0 to 1 with zero slope at both ends, because the derivative 6t - 6t² vanishes
	 * at 0 and 1. An input of 0.25 gives 0.15625 and an input of 0.5 stays 0.5.
	 */
	private static float smooth(float value) {
		float t = Mth.m_14036_(value, 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}
}
