/*
 * Defines and animates the armored infected's humanoid model. createBodyLayer builds a part tree
 * in which the vest, helmet, pads, pouches and boots are nested under the standard head, body,
 * arms and legs; the constructor looks those children up by name and indexes 28 of them in
 * refinedParts. Each frame, m_6973_ first tries the refined clip path in applyRefined. When those
 * clips are unavailable, it layers procedural poses instead: a death pose that ends the frame, or
 * else idle, locomotion, look, an attack or helmet bash, and then an armor or flesh hit reaction.
 * Every pose method adds onto part values, and both paths end with anchorTorsoToHips, which keeps
 * the torso pinned at the hips.
 */
package com.obvalor.zombieapocalypse.client.model;

import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;

import java.util.List;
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

/** Heavy-armor infected model. */
public final class ArmoredInfectedModel extends HumanoidModel<ArmoredInfectedEntity> {
    /**
     * Key for this model's baked layer. Its path reuses the same "armored_infected" id string that
     * applyRefined passes to RefinedAnimationPlayer.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "armored_infected"), "main");
    /**
     * Multiplier (pi/180) that turns the degree amounts written in every pose method into the
     * rotation units the parts use.
     */
    private static final float DEG = 0.017453292F;
    /**
     * The tree root passed to the constructor. It is the only part returned for rendering, and it
     * is the only part applyDeath rotates outright.
     */
    private final ModelPart modelRoot;
    private final ModelPart vest, frontPlate, backPlate, collar, centerPouch, rightPouch, leftPouch, radio;
    private final ModelPart helmet, helmetFront, rightEarGuard, leftEarGuard;
    private final ModelPart rightShoulderPad, leftShoulderPad, rightForearmGuard, leftForearmGuard;
    private final ModelPart rightThighPouch, leftThighPouch, rightKneePad, leftKneePad, rightBoot, leftBoot;
    /**
     * Maps clip part names to live parts for RefinedAnimationPlayer. Each key matches a child name
     * from createBodyLayer; "hat" is the one part left out. Map.ofEntries rejects duplicate keys,
     * so adding a name twice fails at construction.
     */
    private final Map<String, ModelPart> refinedParts;

    /**
     * Every lookup below uses a name and parent that createBodyLayer must declare in exactly that
     * nesting. For example, front_plate is found only under vest, and vest only under the part
     * keyed "body", so renaming or re-parenting a child there breaks construction.
     */
    public ArmoredInfectedModel(ModelPart root) {
        super(root);
        this.modelRoot = root;
        this.vest = f_102810_.m_171324_("vest");
        this.frontPlate = vest.m_171324_("front_plate");
        this.backPlate = vest.m_171324_("back_plate");
        this.collar = vest.m_171324_("collar");
        this.centerPouch = vest.m_171324_("center_pouch");
        this.rightPouch = vest.m_171324_("right_pouch");
        this.leftPouch = vest.m_171324_("left_pouch");
        this.radio = vest.m_171324_("radio");
        this.helmet = f_102808_.m_171324_("helmet");
        this.helmetFront = helmet.m_171324_("helmet_front");
        this.rightEarGuard = helmet.m_171324_("right_ear_guard");
        this.leftEarGuard = helmet.m_171324_("left_ear_guard");
        this.rightShoulderPad = f_102811_.m_171324_("right_shoulder_pad");
        this.leftShoulderPad = f_102812_.m_171324_("left_shoulder_pad");
        this.rightForearmGuard = f_102811_.m_171324_("right_forearm_guard");
        this.leftForearmGuard = f_102812_.m_171324_("left_forearm_guard");
        this.rightThighPouch = f_102813_.m_171324_("right_thigh_pouch");
        this.leftThighPouch = f_102814_.m_171324_("left_thigh_pouch");
        this.rightKneePad = f_102813_.m_171324_("right_knee_pad");
        this.leftKneePad = f_102814_.m_171324_("left_knee_pad");
        this.rightBoot = f_102813_.m_171324_("right_boot");
        this.leftBoot = f_102814_.m_171324_("left_boot");
        this.refinedParts = Map.ofEntries(Map.entry("head", f_102808_), Map.entry("body", f_102810_), Map.entry("right_arm", f_102811_),
                Map.entry("left_arm", f_102812_), Map.entry("right_leg", f_102813_), Map.entry("left_leg", f_102814_),
                Map.entry("vest", vest), Map.entry("front_plate", frontPlate), Map.entry("back_plate", backPlate),
                Map.entry("collar", collar), Map.entry("center_pouch", centerPouch), Map.entry("right_pouch", rightPouch),
                Map.entry("left_pouch", leftPouch), Map.entry("radio", radio), Map.entry("helmet", helmet),
                Map.entry("helmet_front", helmetFront), Map.entry("right_ear_guard", rightEarGuard),
                Map.entry("left_ear_guard", leftEarGuard), Map.entry("right_shoulder_pad", rightShoulderPad),
                Map.entry("left_shoulder_pad", leftShoulderPad), Map.entry("right_forearm_guard", rightForearmGuard),
                Map.entry("left_forearm_guard", leftForearmGuard), Map.entry("right_thigh_pouch", rightThighPouch),
                Map.entry("left_thigh_pouch", leftThighPouch), Map.entry("right_knee_pad", rightKneePad),
                Map.entry("left_knee_pad", leftKneePad), Map.entry("right_boot", rightBoot), Map.entry("left_boot", leftBoot));
    }

    /**
     * The whole tree renders through the root so its pose (the death fall) applies to every part.
     */
    @Override protected Iterable<ModelPart> m_5607_() { return List.of(); }

    /**
     * Returning only the root lets every child, including the armor parts that HumanoidModel does
     * not know about, inherit the root's pose.
     */
    @Override protected Iterable<ModelPart> m_5608_() { return List.of(modelRoot); }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition(); PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4,-8,-4,8,8,8,new CubeDeformation(0)), PartPose.f_171404_);
        // HumanoidModel's constructor expects a hat child, so an empty one is declared even though
        // this model draws nothing there.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition body=root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(32,32).m_171488_(-4,0,-2,8,12,4,new CubeDeformation(0)).m_171514_(64,96).m_171488_(-4.15f,-.5f,-2.15f,8.3f,1.5f,4.3f,new CubeDeformation(0)), PartPose.f_171404_);
        PartDefinition ra=root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(80,32).m_171488_(-3,-2,-2,4,12,4, new CubeDeformation(0)), PartPose.m_171419_(-5,2,0));
        PartDefinition la=root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(64,96).m_171480_().m_171488_(-1,-2,-2,4,12,4,new CubeDeformation(0)), PartPose.m_171419_(5,2,0));
        PartDefinition rl=root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0,32).m_171488_(-2,0,-2,4,12,4,new CubeDeformation(0)), PartPose.m_171419_(-2,12,0));
        PartDefinition ll=root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(32,96).m_171480_().m_171488_(-2,0,-2,4,12,4,new CubeDeformation(0)), PartPose.m_171419_(2,12,0));
        // The vest hangs from the body at y 6, and every armor piece from front_plate to radio is
        // positioned relative to it. This is why the pose methods can sway the pouches and radio
        // without moving the vest.
        PartDefinition vest=body.m_171599_("vest", CubeListBuilder.m_171558_().m_171514_(64,64).m_171488_(-4.6f,-4.6f,-2.65f,9.2f,9.6f,5.3f,new CubeDeformation(0)), PartPose.m_171419_(0,6,0));
        vest.m_171599_("front_plate", CubeListBuilder.m_171558_().m_171514_(68,68).m_171488_(-3.8f,-3,-.65f,7.6f,7,.9f,new CubeDeformation(0)).m_171514_(96,96).m_171488_(-2.9f,3.7f,-.6f,5.8f,1.1f,.8f,new CubeDeformation(0)), PartPose.m_171419_(0,0,-2.5f));
        vest.m_171599_("back_plate", CubeListBuilder.m_171558_().m_171514_(70,70).m_171488_(-3.7f,-3.2f,-.25f,7.4f,7.2f,.85f,new CubeDeformation(0)), PartPose.m_171419_(0,0,2.5f));
        vest.m_171599_("collar", CubeListBuilder.m_171558_().m_171514_(96,96).m_171488_(-3.8f,-.2f,-2.55f,7.6f,1.5f,5.1f,new CubeDeformation(0)).m_171514_(64,96).m_171488_(-4.5f,-1.3f,-2.2f,1,2.1f,4.4f,new CubeDeformation(0)).m_171514_(64,96).m_171488_(3.5f,-1.3f,-2.2f,1,2.1f,4.4f,new CubeDeformation(0)), PartPose.m_171419_(0,4.5f,0));
        vest.m_171599_("center_pouch", CubeListBuilder.m_171558_().m_171514_(68,99).m_171488_(-1.7f,-.9f,-.7f,3.4f,2.7f,1.2f,new CubeDeformation(0)), PartPose.m_171419_(0,-3.4f,-2.8f));
        vest.m_171599_("right_pouch", CubeListBuilder.m_171558_().m_171514_(77,99).m_171488_(-1.4f,-1.4f,-.7f,2.6f,3,1.2f,new CubeDeformation(0)), PartPose.m_171423_(-3.1f,-3,-2.7f,0,0,.06981317f));
        vest.m_171599_("left_pouch", CubeListBuilder.m_171558_().m_171514_(86,99).m_171488_(-1.2f,-1.4f,-.7f,2.6f,3,1.2f,new CubeDeformation(0)), PartPose.m_171423_(3.1f,-3,-2.7f,0,0,-.06981317f));
        vest.m_171599_("radio", CubeListBuilder.m_171558_().m_171514_(114,99).m_171488_(-.9f,-1.5f,-.55f,1.7f,3,1,new CubeDeformation(0)).m_171514_(120,99).m_171488_(-.35f,-3,-.25f,.35f,1.6f,.35f,new CubeDeformation(0)), PartPose.m_171419_(3.9f,2.4f,-2.9f));
        PartDefinition head=root.m_171597_("head");
        // The helmet and its front and ear guards nest under the head, so head rotations from
        // applyLook, the helmet bash and the helmet recoil carry the whole helmet.
        PartDefinition helmet=head.m_171599_("helmet", CubeListBuilder.m_171558_().m_171514_(96,64).m_171488_(-4.65f,-4.15f,-4.65f,9.3f,5.0f,9.3f,new CubeDeformation(0)).m_171514_(99,70).m_171488_(-4.9f,-.5f,-5.25f,9.8f,1.2f,1.8f,new CubeDeformation(0)), PartPose.m_171419_(0,-3.7f,0));
        helmet.m_171599_("helmet_front", CubeListBuilder.m_171558_().m_171514_(106,72).m_171488_(-2.2f,-3.2f,-.45f,4.4f,2,.65f,new CubeDeformation(0)), PartPose.m_171419_(0,.7f,-4.8f));
        helmet.m_171599_("right_ear_guard", CubeListBuilder.m_171558_().m_171514_(99,99).m_171488_(-.55f,-2.1f,-2.1f,1,3.6f,4.2f,new CubeDeformation(0)), PartPose.m_171419_(-4.6f,.7f,0));
        helmet.m_171599_("left_ear_guard", CubeListBuilder.m_171558_().m_171514_(114,99).m_171488_(-.45f,-2.1f,-2.1f,1,3.6f,4.2f,new CubeDeformation(0)), PartPose.m_171419_(4.6f,.7f,0));
        // The arm and leg attachments mirror each other left to right: the right and left pieces
        // use X offsets and Z tilts of opposite sign, and the knee pads and boots share the same
        // offsets on both legs.
        ra.m_171599_("right_shoulder_pad", CubeListBuilder.m_171558_().m_171514_(99,114).m_171488_(-2.75f,-1.7f,-2.55f,5.4f,3.8f,5.1f,new CubeDeformation(0)), PartPose.m_171423_(-.8f,1.2f,0,0,0,.12217305f));
        la.m_171599_("left_shoulder_pad", CubeListBuilder.m_171558_().m_171514_(114,114).m_171488_(-2.65f,-1.7f,-2.55f,5.4f,3.8f,5.1f,new CubeDeformation(0)), PartPose.m_171423_(.8f,1.2f,0,0,0,-.12217305f));
        ra.m_171599_("right_forearm_guard", CubeListBuilder.m_171558_().m_171514_(99,99).m_171488_(-1.75f,-2.5f,-.45f,4.5f,5.3f,1.2f,new CubeDeformation(0)), PartPose.m_171419_(-1.5f,7.2f,-2.2f));
        la.m_171599_("left_forearm_guard", CubeListBuilder.m_171558_().m_171514_(114,99).m_171488_(-2.75f,-2.5f,-.45f,4.5f,5.3f,1.2f,new CubeDeformation(0)), PartPose.m_171419_(1.5f,7.2f,-2.2f));
        rl.m_171599_("right_thigh_pouch", CubeListBuilder.m_171558_().m_171514_(68,99).m_171488_(-1.2f,-1.1f,-.7f,2.2f,3.7f,1.2f,new CubeDeformation(0)), PartPose.m_171423_(-1.3f,4,-2.1f,0,0,.05235988f));
        ll.m_171599_("left_thigh_pouch", CubeListBuilder.m_171558_().m_171514_(77,99).m_171488_(-1,-1.1f,-.7f,2.2f,3.7f,1.2f,new CubeDeformation(0)), PartPose.m_171423_(1.3f,4,-2.1f,0,0,-.05235988f));
        rl.m_171599_("right_knee_pad", CubeListBuilder.m_171558_().m_171514_(99,114).m_171488_(-2.2f,-1.35f,-.75f,4.4f,2.7f,1.15f,new CubeDeformation(0)), PartPose.m_171419_(0,6.8f,-2.1f));
        ll.m_171599_("left_knee_pad", CubeListBuilder.m_171558_().m_171514_(114,114).m_171488_(-2.2f,-1.35f,-.75f,4.4f,2.7f,1.15f,new CubeDeformation(0)), PartPose.m_171419_(0,6.8f,-2.1f));
        rl.m_171599_("right_boot", CubeListBuilder.m_171558_().m_171514_(96,96).m_171488_(-2.25f,-1.8f,-2.35f,4.5f,3.4f,4.7f,new CubeDeformation(0)), PartPose.m_171419_(0,11,0));
        ll.m_171599_("left_boot", CubeListBuilder.m_171558_().m_171514_(96,96).m_171488_(-2.25f,-1.8f,-2.35f,4.5f,3.4f,4.7f,new CubeDeformation(0)), PartPose.m_171419_(0,11,0));
        return LayerDefinition.m_171565_(mesh,256,256);
    }

    /**
     * The order of steps matters here. The per-part call on the whole tree runs before any pose
     * method, because every later step adds with += and would otherwise build on the previous
     * frame. The animation tier comes from InfectedAnimationLod, and it also rewrites age, which
     * every phase-driven pose then uses.
     */
    @Override public void m_6973_(ArmoredInfectedEntity entity, float swing, float amount, float age, float yaw, float pitch) {
        modelRoot.m_171331_().forEach(ModelPart::m_233569_);
        int tier = InfectedAnimationLod.tier(entity); age = InfectedAnimationLod.age(age, tier);
        // The refined path does its own death, attack, locomotion and look, so it returns here
        // before any procedural pose runs. It still anchors the torso.
        if (applyRefined(entity, amount, age, yaw, pitch, tier)) { anchorTorsoToHips(); return; }
        // While f_20919_ is positive (the value passed as deathTime), only the death pose is
        // applied, and idle, movement, attack and hit poses are skipped.
        if (entity.f_20919_ > 0) { applyDeath(entity.f_20919_); anchorTorsoToHips(); return; }
        // Idle sway is extra detail, so it only runs on tiers where
        // InfectedAnimationLod.secondaryDetail allows it.
        if (InfectedAnimationLod.secondaryDetail(tier)) applyIdle(entity, age);
        float move = Mth.m_14036_(amount, 0, 1);
        // The .03 threshold ignores tiny movement amounts. The chase gait is used when either
        // m_5912_ or m_20142_ is true.
        if (move > .03f) applyLocomotion(entity.m_5912_() || entity.m_20142_(), swing, move);
        // Head tracking is weaker while moving (.78 versus .95), so the locomotion head sway still
        // shows.
        applyLook(yaw, pitch, move > .03f ? .78f : .95f);
        // f_102608_ is the attack progress passed as t. floorMod picks one move per entity id, and
        // it stays non-negative for negative ids. For example, id 8 gives 0 and does the helmet
        // bash, while id 6 or 7 swings an arm.
        if (f_102608_ > .001f) { if (Math.floorMod(entity.m_19879_(), 4) == 0) applyHelmetBash(f_102608_); else applyAttack(entity, f_102608_); }
        // A recoil is active for 9 age units after an armor hit, and only when lastArmorHitZone is
        // nonzero. Zone 2 gets the helmet recoil, and any other nonzero zone gets the plate
        // recoil.
        float armorAge = entity.armorHitAge(age); boolean armorActive = armorAge < 9 && entity.lastArmorHitZone() != 0;
        if (armorActive) { if (entity.lastArmorHitZone() == 2) applyHelmetRecoil(armorAge); else applyArmorRecoilAge(armorAge); }
        else {
            // Without an armor hit, the shared hit animator is tried on tiers 0 and 1. It receives
            // only the body, head, arms and legs (null for the other slots) and a .72 strength.
            boolean coded = tier < 2 && InfectedHitReactionAnimator.apply(entity, age, null, f_102810_, null, null, f_102808_, null,
                    f_102811_, f_102812_, f_102813_, f_102814_, .72f);
            // The flesh flinch is the fallback for when the shared animator reports that it did
            // nothing and f_20916_ is still positive.
            if (tier < 2 && !coded && entity.f_20916_ > 0) applyFleshHurt(entity.f_20916_, age);
        }
        // Runs after all poses, so anchoring sees the final body rotation.
        anchorTorsoToHips();
    }

    /**
     * Returns false only when no refined clips exist for "armored_infected", and returns true
     * otherwise, even if some clip is missing. Priority is death, then armor recoil, then attack,
     * then chase or walk, then idle, and the first that applies is the only clip played.
     */
    private boolean applyRefined(ArmoredInfectedEntity entity, float amount, float age, float yaw, float pitch, int tier) {
        if (!RefinedAnimationPlayer.availableFlatHumanoid("armored_infected")) return false;
        float move=Mth.m_14036_(amount,0,1);
        // fitToTicks converts the death counter into a clip time using 20 as its fitting value.
        if(entity.f_20919_>0){RefinedAnimationPlayer.applyFlatHumanoid("armored_infected","death",RefinedAnimationPlayer.fitToTicks("armored_infected","death",entity.f_20919_,20),refinedParts,1);return true;}
        float armorAge=entity.armorHitAge(age); boolean armorActive=armorAge<9&&entity.lastArmorHitZone()!=0;
        // Armor recoil clip time advances as armorAge/20, the same per-20 scaling used for the
        // looping clips below.
        if(armorActive)RefinedAnimationPlayer.applyFlatHumanoid("armored_infected",entity.lastArmorHitZone()==2?"helmet_recoil":"armor_recoil",armorAge/20f,refinedParts,1);
        else if(f_102608_>.001f){String clip=Math.floorMod(entity.m_19879_(),4)==0?"helmet_bash":(entity.m_19879_()&1)==0?"attack_right":"attack_left";float len=RefinedAnimationPlayer.duration("armored_infected",clip);RefinedAnimationPlayer.applyFlatHumanoid("armored_infected",clip,f_102608_*len,refinedParts,1);}
        else if(move>.03f)RefinedAnimationPlayer.applyFlatHumanoid("armored_infected",(entity.m_5912_()||entity.m_20142_())?"chase":"walk",age/20f,refinedParts,1);
        else RefinedAnimationPlayer.applyFlatHumanoid("armored_infected","idle",age/20f,refinedParts,1); applyLook(yaw,pitch,move>.03f?.78f:.95f);
        // Hit reactions are added only on tiers 0 and 1, and only when no armor recoil clip is
        // already playing.
        if(tier<2&&!armorActive)RefinedAnimationPlayer.applyFlatHumanoidHitReaction("armored_infected",entity,age,refinedParts,.72f); return true;
    }

    /**
     * b and armSway are driven by age, with the entity id mixed into each input (×.27 and ×.51),
     * so entities with different ids don't sway in step. The fixed terms hold a stooped idle
     * stance: the body is pitched by about 6.2 degrees, and the arms are raised by about 21 and 17
     * degrees.
     */
    private void applyIdle(ArmoredInfectedEntity entity, float age) {
        float b=Mth.m_14031_(age*.05f+entity.m_19879_()*.27f), armSway=Mth.m_14031_(age*.026f+entity.m_19879_()*.51f);
        f_102810_.f_104203_ += (6.2f+b*.9f)*DEG; f_102810_.f_104204_ += (-.8f+armSway*1.1f)*DEG; f_102810_.f_104205_ += (-.9f+armSway*.8f)*DEG; f_102810_.f_104201_ += .035f+b*.035f;
        f_102808_.f_104203_ += 2*DEG; f_102808_.f_104204_ += (-5+armSway*6)*DEG; f_102808_.f_104205_ += 1*DEG;
        f_102811_.f_104203_ += (-21.0f-b*4.0f)*DEG; f_102811_.f_104204_ -= 2.0f*DEG; f_102811_.f_104205_ += (8+armSway)*DEG;
        f_102812_.f_104203_ += (-17+b*3)*DEG; f_102812_.f_104204_ += 3*DEG; f_102812_.f_104205_ += (-7-armSway)*DEG;
        // The pouches tilt in opposite directions from the same armSway value, and the radio
        // follows b.
        rightPouch.f_104205_ += armSway*1.5f*DEG; leftPouch.f_104205_ -= armSway*1.5f*DEG; radio.f_104205_ += b*.8f*DEG;
    }

    /**
     * Chase scales swing by .98 instead of .7 and raises both leg swing (39 versus 31 degrees) and
     * arm swing (46 versus 30 degrees).
     */
    private void applyLocomotion(boolean chase, float swing, float amount) {
        float walk=swing*(chase?.98f:.7f), c=Mth.m_14089_(walk), s=Mth.m_14031_(walk), bob=Math.abs(Mth.m_14031_(walk));
        float legSwing=chase?39.0f:31.0f, armSwing=chase?46.0f:30.0f;
        // Legs swing opposite each other; arms counter-swing.
        f_102813_.f_104203_ += c*legSwing*DEG*amount; f_102814_.f_104203_ -= c*legSwing*DEG*amount;
        // The arms start from a -16 degree carry. The left arm's amplitude is 3 degrees smaller
        // than the right's; in a chase, that gives 46 on the right and 43 on the left.
        f_102811_.f_104203_ += (-16.0f-c*armSwing)*DEG*amount; f_102812_.f_104203_ += (-16.0f+c*(armSwing-3.0f))*DEG*amount;
        // The forward lean (7.5 or 3.2 degrees) and the head tilt on the next line are not
        // multiplied by amount, so they apply in full once movement passes the threshold. The
        // twist, roll and bob do scale with it.
        f_102810_.f_104203_ += (chase?7.5f:3.2f)*DEG; f_102810_.f_104204_ += s*(chase?3.2f:2.5f)*DEG*amount; f_102810_.f_104205_ += s*(chase?2.3f:1.8f)*DEG*amount; f_102810_.f_104201_ += bob*(chase?.16f:.11f)*amount;
        f_102808_.f_104203_ += (chase?-5f:0f)*DEG; f_102808_.f_104204_ -= s*3*DEG*amount;
        // The vest pouches swing without the amount factor, while the thigh pouches below do scale
        // with it.
        rightPouch.f_104203_ += bob*3*DEG; rightPouch.f_104205_ += s*5*DEG; leftPouch.f_104203_ += bob*3*DEG; leftPouch.f_104205_ -= s*5*DEG;
        rightThighPouch.f_104205_ -= c*3*DEG*amount; leftThighPouch.f_104205_ += c*3*DEG*amount;
    }

    /**
     * t is limited to the 0..1 range before use. windUp peaks at mid-swing, since t*pi reaches
     * pi/2 at t .5. strike runs on m_14116_(t) instead, so its curve is offset from windUp's.
     * direction is 1 or -1 and mirrors every twist and roll for a left-handed strike.
     */
    private void applyAttack(ArmoredInfectedEntity entity, float t) {
        t=Mth.m_14036_(t,0,1); float windUp=Mth.m_14031_(t*3.1415927f), strike=Mth.m_14031_(Mth.m_14116_(t)*3.1415927f);
        boolean rightAttack=(entity.m_19879_()&1)==0; float direction=rightAttack?1f:-1f;
        // The striking arm alternates by entity id; torso and head twist into the swing.
        f_102810_.f_104203_ += (8+windUp*11)*DEG; f_102810_.f_104204_ += direction*windUp*10*DEG; f_102810_.f_104205_ += direction*windUp*5*DEG;
        f_102808_.f_104203_ -= windUp*12*DEG; f_102808_.f_104204_ += direction*windUp*10*DEG; f_102808_.f_104205_ -= direction*windUp*3*DEG;
        ModelPart strikingArm=rightAttack?f_102811_:f_102812_, followArm=rightAttack?f_102812_:f_102811_;
        // The striking arm starts at -24 degrees and can rise by up to another 74 degrees with
        // strike. The following arm only lifts between -17 and -31 degrees.
        strikingArm.f_104203_ += (-24-strike*74)*DEG; strikingArm.f_104204_ += direction*windUp*18*DEG; strikingArm.f_104205_ += direction*windUp*8*DEG;
        followArm.f_104203_ += (-17-windUp*14)*DEG; followArm.f_104204_ -= direction*windUp*8*DEG;
        rightPouch.f_104205_ += direction*windUp*7*DEG; leftPouch.f_104205_ -= direction*windUp*5*DEG;
    }

    /**
     * The bash shares the attack's t range and curves. The body pitches forward by up to 28
     * degrees and shifts along Z by windUp*.18, while the head snaps down on the impact curve and
     * both arms rise nearly symmetrically.
     */
    private void applyHelmetBash(float t) {
        t=Mth.m_14036_(t,0,1); float windUp=Mth.m_14031_(t*3.1415927f), impact=Mth.m_14031_(Mth.m_14116_(t)*3.1415927f);
        f_102810_.f_104203_ += (8+windUp*20)*DEG; f_102810_.f_104201_ += windUp*.08f; f_102810_.f_104202_ -= windUp*.18f;
        f_102808_.f_104203_ -= impact*29*DEG; helmet.f_104203_ -= impact*3*DEG;
        f_102811_.f_104203_ += (-22-windUp*26)*DEG; f_102811_.f_104204_ -= windUp*7*DEG; f_102811_.f_104205_ += (8+windUp*4)*DEG;
        f_102812_.f_104203_ += (-20-windUp*28)*DEG; f_102812_.f_104204_ += windUp*7*DEG; f_102812_.f_104205_ += (-8-windUp*4)*DEG;
    }

    /**
     * t = age/9 uses the same 9 limit that m_6973_ uses to decide whether a recoil is active. The
     * stagger input runs from .72*pi at the hit down to 0 as the window closes, so the flinch
     * fades out as the window ends.
     */
    private void applyArmorRecoilAge(float age) { float t=Mth.m_14036_(age/9f,0,1); float stagger=Mth.m_14031_((1-t)*3.1415927f*.72f);
        f_102810_.f_104203_ += (-3+stagger*13)*DEG; f_102810_.f_104202_ += stagger*.07f; f_102808_.f_104203_ += (7-stagger*12)*DEG;
        // The front plate shifts along Z with stagger, and the pouches flare outward in mirror
        // image.
        frontPlate.f_104202_ += stagger*.1f; rightPouch.f_104203_ += stagger*7*DEG; rightPouch.f_104205_ += stagger*6*DEG;
        leftPouch.f_104203_ += stagger*7*DEG; leftPouch.f_104205_ -= stagger*6*DEG; }

    /**
     * Uses 8 as its divisor, so the stagger input reaches 0 at age 8, one unit before the 9-unit
     * window closes. sideways flips with the parity of the whole part of age: age 3.4 gives 3,
     * which is odd, so sideways is -1.
     */
    private void applyHelmetRecoil(float age) { float t=Mth.m_14036_(age/8f,0,1); float stagger=Mth.m_14031_((1-t)*3.1415927f*.78f);
        float sideways=((int)age&1)==0?1f:-1f; f_102808_.f_104203_ += stagger*18*DEG; f_102808_.f_104204_ -= sideways*stagger*8*DEG; f_102808_.f_104205_ += sideways*stagger*7*DEG;
        helmet.f_104203_ += stagger*4*DEG; helmet.f_104204_ -= sideways*stagger*2*DEG; helmet.f_104205_ += sideways*stagger*2*DEG;
        f_102810_.f_104203_ += stagger*3*DEG; f_102810_.f_104204_ += sideways*stagger*4*DEG; f_102810_.f_104205_ -= sideways*stagger*3*DEG; }

    private void applyArmorRecoil(int hurtTime, float age) { float h=Mth.m_14036_(hurtTime/10f,0,1); float stagger=Mth.m_14031_(h*3.1415927f);
        float sideways=((int)age+hurtTime&1)==0?1f:-1f;
        f_102810_.f_104203_ += (-7+stagger*18)*DEG; f_102810_.f_104204_ += sideways*stagger*4*DEG;
        f_102808_.f_104203_ += (9-stagger*16)*DEG; f_102808_.f_104204_ -= sideways*stagger*5*DEG;
        frontPlate.f_104202_ += stagger*.08f; rightPouch.f_104203_ += stagger*6*DEG; rightPouch.f_104205_ += stagger*5*DEG;
        leftPouch.f_104203_ += stagger*6*DEG; leftPouch.f_104205_ -= stagger*5*DEG; helmet.f_104203_ += stagger*2.5f*DEG; }

    /**
     * Addition binds tighter than &, so the parity test is on ((int)age + hurtTime). h scales with
     * hurtTime over 10: hurtTime 5 gives h .5, and body pitch becomes -3 + 8.5 = 5.5 degrees.
     */
    private void applyFleshHurt(int hurtTime, float age) { float h=Mth.m_14036_(hurtTime/10f,0,1), sideways=((int)age+hurtTime&1)==0?1f:-1f;
        f_102810_.f_104203_ += (-3+h*17)*DEG; f_102810_.f_104204_ += sideways*h*10*DEG; f_102810_.f_104205_ -= sideways*h*11*DEG;
        f_102808_.f_104203_ += h*17*DEG; f_102808_.f_104204_ -= sideways*h*16*DEG; f_102808_.f_104205_ += sideways*h*12*DEG;
        // The arms are flung in opposite directions, forward by 32 degrees and back by 24 degrees
        // at full h.
        f_102811_.f_104203_ += h*32*DEG; f_102812_.f_104203_ -= h*24*DEG; }

    /**
     * eased = t*t*(3-2t) smooths the start and end of the fall: t 0, .5 and 1 give eased 0, .5 and
     * 1. With t = deathTime/33, the fall finishes at deathTime 33, and deathTime 16.5 pitches the
     * root 43 degrees.
     */
    private void applyDeath(int deathTime) { float t=Mth.m_14036_(deathTime/33f,0,1), eased=t*t*(3-2*t);
        // The root carries the fall: pitch forward and roll onto one side.
        modelRoot.f_104203_=eased*86*DEG; modelRoot.f_104204_=0; modelRoot.f_104205_=-eased*21*DEG;
        modelRoot.f_104200_+=eased*.32f; modelRoot.f_104201_-=eased*4.3f; modelRoot.f_104202_+=eased*.74f;
        f_102810_.f_104203_ += (12+eased*2)*DEG; f_102810_.f_104204_ += eased*0*DEG; f_102810_.f_104205_ += (-1-eased)*DEG;
        f_102808_.f_104203_ += eased*33*DEG; f_102808_.f_104205_ -= eased*7*DEG;
        f_102811_.f_104203_ += (-24+eased*84)*DEG; f_102811_.f_104205_ += (8+eased*35)*DEG;
        f_102812_.f_104203_ += (-18+eased*10)*DEG; f_102812_.f_104205_ += (-7-eased*31)*DEG;
        rightPouch.f_104203_ += eased*5*DEG; rightPouch.f_104205_ += eased*9*DEG; leftPouch.f_104203_ += eased*4*DEG; leftPouch.f_104205_ -= eased*8*DEG; radio.f_104203_ += eased*10*DEG; radio.f_104205_ += eased*8*DEG;
    }

    /**
     * Rotating the body turns its cubes around the body's pivot, which would swing the hips away.
     * This moves the body so that the pivot plus the rotated hip point (12 below the pivot) lands
     * at (px, py+12, pz), where the unrotated hips would be. Legs, head and arms are then shifted
     * to match. It must run after every rotation is set.
     */
    private void anchorTorsoToHips() {
        final float px=f_102810_.f_104200_, py=f_102810_.f_104201_, pz=f_102810_.f_104202_;
        float[] hip=rotatePoint(0,12,0,f_102810_.f_104203_,f_102810_.f_104204_,f_102810_.f_104205_);
        // The offset comes from solving ox + hip.x = px, oy + hip.y = py + 12 and oz + hip.z = pz.
        final float ox=px-hip[0], oy=py+12-hip[1], oz=pz-hip[2];
        f_102810_.f_104200_=ox; f_102810_.f_104201_=oy; f_102810_.f_104202_=oz;
        // Legs follow the body's offset from before anchoring.
        f_102813_.f_104200_+=px; f_102813_.f_104201_+=py; f_102813_.f_104202_+=pz;
        f_102814_.f_104200_+=px; f_102814_.f_104201_+=py; f_102814_.f_104202_+=pz;
        // The head follows the anchored torso offset.
        f_102808_.f_104200_+=ox; f_102808_.f_104201_+=oy; f_102808_.f_104202_+=oz;
        // Each shoulder pivot (authored at x -5 or 5, y 2) is moved along with the rotated,
        // anchored torso.
        attachShoulder(f_102811_,-5,2,0,ox,oy,oz); attachShoulder(f_102812_,5,2,0,ox,oy,oz);
    }

    /**
     * Moves the arm by the anchor offset plus how far the body rotation carries its authored
     * shoulder point. When the rotation leaves that point in place, the arm moves by exactly ox,
     * oy and oz.
     */
    private void attachShoulder(ModelPart arm, float authoredX, float authoredY, float authoredZ, float ox, float oy, float oz) {
        float[] p=rotatePoint(authoredX,authoredY,authoredZ,f_102810_.f_104203_,f_102810_.f_104204_,f_102810_.f_104205_);
        arm.f_104200_+=ox+p[0]-authoredX; arm.f_104201_+=oy+p[1]-authoredY; arm.f_104202_+=oz+p[2]-authoredZ;
    }

    /**
     * Applies the X rotation first, then Y, then Z. Each step mixes the two coordinates that the
     * axis turns, so passing the body's rotations gives the same point that the body's own
     * rotation would produce, in this order.
     */
    private static float[] rotatePoint(float x, float y, float z, float xr, float yr, float zr) {
        float cx=Mth.m_14089_(xr), sx=Mth.m_14031_(xr), cy=Mth.m_14089_(yr), sy=Mth.m_14031_(yr), cz=Mth.m_14089_(zr), sz=Mth.m_14031_(zr);
        float y1=y*cx-z*sx, z1=y*sx+z*cx, x1=x;
        float x2=x1*cy+z1*sy, z2=-x1*sy+z1*cy, y2=y1;
        return new float[]{x2*cz-y2*sz,x2*sz+y2*cz,z2};
    }

    /**
     * Yaw is applied at the full weight, while pitch is damped to 72% of it.
     */
    private void applyLook(float yaw, float pitch, float weight) { f_102808_.f_104204_ += yaw*DEG*weight; f_102808_.f_104203_ += pitch*DEG*.72f*weight; }
}
