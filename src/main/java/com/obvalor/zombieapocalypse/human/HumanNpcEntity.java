/*
 * Defines a pathfinding survivor mob that owns an item inventory, one instance of each behaviour
 * controller, and its own perception, provocation, squad and encounter memory, and drives them all
 * from its update method m_8107_. Each update finishes any pending spawn loadout or loadout
 * retries, prepares the gun bridge, then runs lifecycle, perception and morale controllers; a
 * surrendered NPC skips medical, needs, equipment, squad and routine work, and a medically busy
 * one skips role, squad and routine work. Goals and controllers read and change the shared state
 * through the public methods here, while appearance, faction, role, temperament, combat state and
 * speech sit in synced entity data. Most fields are written to NBT under fixed keys and restored
 * with defaults for missing or unreadable values.
 */
package com.obvalor.zombieapocalypse.human;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.ally.HumanAllyCommandGoal;
import com.obvalor.zombieapocalypse.human.ally.HumanAllyController;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatController;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.human.combat.HumanWeaponQaController;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentReadinessController;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentReadinessGoal;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentSharingController;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionFeedback;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionTargetController;
import com.obvalor.zombieapocalypse.human.fatigue.HumanFatigueController;
import com.obvalor.zombieapocalypse.human.fatigue.HumanFatigueGoal;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;
import com.obvalor.zombieapocalypse.human.inventory.HumanWeaponSlot;
import com.obvalor.zombieapocalypse.human.lifecycle.HumanLifecycleController;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.medical.HumanMedicalController;
import com.obvalor.zombieapocalypse.human.morale.HumanMoraleController;
import com.obvalor.zombieapocalypse.human.nutrition.HumanNutritionController;
import com.obvalor.zombieapocalypse.human.nutrition.HumanNutritionGoal;
import com.obvalor.zombieapocalypse.human.perception.HumanInvestigateGoal;
import com.obvalor.zombieapocalypse.human.perception.HumanPerceptionController;
import com.obvalor.zombieapocalypse.human.performance.HumanRandomStrollGoal;
import com.obvalor.zombieapocalypse.human.role.HumanRoleBehaviorController;
import com.obvalor.zombieapocalypse.human.role.HumanScavengeGoal;
import com.obvalor.zombieapocalypse.human.routine.HumanCampSocialWanderGoal;
import com.obvalor.zombieapocalypse.human.routine.HumanRoutineController;
import com.obvalor.zombieapocalypse.human.routine.HumanRoutineGoal;
import com.obvalor.zombieapocalypse.human.social.HumanSocialController;
import com.obvalor.zombieapocalypse.human.social.HumanSocialMemoryController;
import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.social.HumanTemperamentPolicy;
import com.obvalor.zombieapocalypse.human.squad.HumanCasualtyRecoveryController;
import com.obvalor.zombieapocalypse.human.squad.HumanCasualtyRecoveryGoal;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadController;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadRegroupGoal;
import com.obvalor.zombieapocalypse.human.squad.HumanTacticalCommunicationController;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public final class HumanNpcEntity extends PathfinderMob {
    /**
     * Faction id given at spawn and used as the fallback whenever setFactionId cannot parse the
     * string it receives.
     */
    public static final String DEFAULT_FACTION = "zombieapocalypse:independent";

    /**
     * These seven values live in synced entity data rather than plain fields. Appearance, squad
     * role, combat state and temperament are stored as ints (a variant index or an enum ordinal),
     * so reordering SquadRole, HumanCombatState or HumanTemperament constants changes what
     * existing live values mean; NBT stores role and temperament by name, but appearance by index.
     */
    private static final EntityDataAccessor<Integer> DATA_APPEARANCE =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_SQUAD_ROLE =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_COMBAT_STATE =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TEMPERAMENT =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Speech is a component plus an absolute game-time deadline; hasActiveSpeech compares the
     * deadline with the level's current time, so nothing has to count it down.
     */
    private static final EntityDataAccessor<Component> DATA_SPEECH =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_135031_);
    private static final EntityDataAccessor<Long> DATA_SPEECH_UNTIL =
            SynchedEntityData.m_135353_(HumanNpcEntity.class, EntityDataSerializers.f_244073_);

    /**
     * NBT key names. m_7378_ reads each key only if present, so renaming one makes older saves
     * fall back to that field's default.
     */
    private static final String NBT_APPEARANCE = "HumanAppearance";
    private static final String NBT_FACTION = "HumanFaction";
    private static final String NBT_SQUAD_ROLE = "HumanSquadRole";
    private static final String NBT_PROFILE_VERSION = "HumanProfileVersion";
    private static final String NBT_INVENTORY = "HumanInventory";
    private static final String NBT_ACTIVE_WEAPON = "HumanActiveWeaponSlot";
    private static final String NBT_LOADOUT = "HumanLoadout";
    private static final String NBT_EQUIPMENT_PROFILE = "HumanEquipmentProfile";
    /**
     * Read only when NBT_INVENTORY is absent, to move an older reserve compound into the
     * inventory's reserve; m_7380_ never writes it.
     */
    private static final String LEGACY_NBT_QA_RESERVE = "HumanQaReserve";
    private static final String NBT_THREAT_POS = "HumanThreatPos";
    private static final String NBT_THREAT_ID = "HumanThreatId";
    private static final String NBT_THREAT_MEMORY = "HumanThreatMemory";
    private static final String NBT_HOSTILE_THREAT_POS = "HumanHostileThreatPos";
    private static final String NBT_HOSTILE_THREAT_ID = "HumanHostileThreatId";
    private static final String NBT_HOSTILE_THREAT_MEMORY = "HumanHostileThreatMemory";
    private static final String NBT_INVESTIGATION_POS = "HumanInvestigationPos";
    private static final String NBT_INVESTIGATION_TICKS = "HumanInvestigationTicks";
    private static final String NBT_INVESTIGATION_SOURCE = "HumanInvestigationSource";
    private static final String NBT_INVESTIGATION_SALIENCE = "HumanInvestigationSalience";

    private static final String NBT_SQUAD_ID = "HumanSquadId";
    private static final String NBT_SQUAD_LEADER = "HumanSquadLeader";
    private static final String NBT_ALLY_COMMAND = "HumanAllyCommand";
    private static final String NBT_LIFECYCLE = "HumanLifecycle";
    private static final String NBT_ENCOUNTER_ID = "HumanEncounterId";
    private static final String NBT_ENCOUNTER_TYPE = "HumanEncounterType";
    private static final String NBT_TEMPERAMENT = "HumanTemperament";
    private static final String NBT_SOCIAL_MEMORY = "HumanSocialMemory";
    private static final String NBT_ROUTINE = "HumanRoutine";
    private static final String NBT_SQUAD_STATE = "HumanSquadState";
    private static final String NBT_NUTRITION = "HumanNutrition";
    private static final String NBT_FATIGUE = "HumanFatigue";

    private static final String NBT_PROVOKED_ID = "HumanProvokedEntity";
    private static final String NBT_PROVOCATION_TICKS = "HumanProvocationTicks";
    private static final String NBT_SPAWN_PRESET_PENDING = "HumanSpawnPresetPending";
    private static final int PROFILE_VERSION = 20;

    /**
     * The capability wraps this same inventory object; it is not final because invalidateCaps
     * invalidates it and reviveCaps builds a replacement.
     */
    private final HumanInventory inventory = new HumanInventory();
    private LazyOptional<IItemHandler> inventoryCapability = LazyOptional.of(() -> inventory);
    /**
     * One controller of each kind per NPC; m_8107_ calls their tick methods in a fixed order, and
     * the accessors at the end of the class hand out these same instances.
     */
    private final HumanWeaponQaController weaponQaController = new HumanWeaponQaController();
    private final HumanCombatController combatController = new HumanCombatController();
    private final HumanSquadController squadController = new HumanSquadController();
    private final HumanTacticalCommunicationController tacticalCommunicationController = new HumanTacticalCommunicationController();
    private final HumanAllyController allyController = new HumanAllyController();
    private final HumanLifecycleController lifecycleController = new HumanLifecycleController();
    private final HumanMedicalController medicalController = new HumanMedicalController();
    private final HumanMoraleController moraleController = new HumanMoraleController();
    private final HumanRoleBehaviorController roleBehaviorController = new HumanRoleBehaviorController();
    private final HumanRoutineController routineController = new HumanRoutineController();
    private final HumanNutritionController nutritionController = new HumanNutritionController();
    private final HumanFatigueController fatigueController = new HumanFatigueController();
    private final HumanEquipmentReadinessController equipmentReadinessController = new HumanEquipmentReadinessController();
    private final HumanEquipmentSharingController equipmentSharingController = new HumanEquipmentSharingController();
    private final HumanCasualtyRecoveryController casualtyRecoveryController = new HumanCasualtyRecoveryController();
    private final HumanSocialMemoryController socialMemoryController = new HumanSocialMemoryController();
    private final HumanSocialController socialController = new HumanSocialController();
    /**
     * Which of the two weapon slots is currently in the main hand; the other weapon sits in the
     * inventory's stowed slot. swapWeapon flips it with other(), applyLoadout sets it directly.
     */
    private HumanWeaponSlot activeWeaponSlot = HumanWeaponSlot.PRIMARY;
    /**
     * The string "none" marks no loadout or no equipment profile; setters and load turn null or
     * blank ids into it.
     */
    private String loadoutId = "none";
    private String equipmentProfileId = "none";
    /**
     * Cleared whenever the main-hand weapon may have changed; while false, each update retries
     * bridge.initialize until it returns true. Not saved, so every reload re-initializes.
     */
    private boolean weaponOperatorInitialized;
    /**
     * Set only from NBT here; when true, the next update applies the selected loadout and
     * equipment and then clears it.
     */
    private boolean spawnPresetPending;
    /**
     * Countdown and remaining attempts for loadout retries: scheduleInitialLoadoutRetry gives
     * three attempts 40 updates apart.
     */
    private int initialLoadoutRetryTicks;
    private int initialLoadoutRetriesRemaining;
    /**
     * Memory of the last infected seen: its id, block position and remaining ticks.
     * tickPerceptionMemory counts the ticks down and drops the id and position when they reach
     * zero.
     */
    @Nullable private UUID rememberedInfectedId;
    @Nullable private BlockPos lastKnownInfectedPos;
    private int threatMemoryTicks;
    /**
     * Same memory for hostiles that are not AbstractInfected, with a duration from temperament and
     * social memory instead of config.
     */
    @Nullable private UUID rememberedHostileId;
    @Nullable private BlockPos lastKnownHostilePos;
    private int hostileThreatMemoryTicks;
    /**
     * Not saved; raised to at least the config value on each infected sighting and counted down in
     * tickPerceptionMemory.
     */
    private int visibleTargetGraceTicks;
    /**
     * A noise lead to check: position, remaining ticks, source and a salience that decays each
     * tick; a louder noise replaces it only when it beats the current salience by 15 percent.
     */
    @Nullable private BlockPos investigationTarget;
    private int investigationTicks;
    @Nullable private NoiseEvent.Source investigationSource;
    private double investigationSalience;
    /**
     * Game time before which no movement noise is emitted. Not saved and starts at 0, so the first
     * qualifying movement after creation or reload emits at once.
     */
    private long nextMovementNoiseAt;
    /**
     * Provocation holds one entity id and one shared countdown; the id is cleared when the
     * countdown reaches zero.
     */
    @Nullable private UUID provokedEntityId;
    private int provocationTicks;
    /**
     * The entity to engage first and its countdown; neither is saved, so a reload forgets it.
     */
    @Nullable private UUID priorityAttackerId;
    private int priorityAttackerTicks;
    /**
     * Invariant kept by assignSquad and m_7378_: squadLeaderId is null whenever squadId is null.
     */
    @Nullable private UUID squadId;
    @Nullable private UUID squadLeaderId;
    @Nullable private UUID encounterId;
    private String encounterType = "none";

    public HumanNpcEntity(EntityType<? extends HumanNpcEntity> type, Level level) {
        super(type, level);
        this.m_21553_(false);
        if (this.m_21573_() instanceof GroundPathNavigation ground) {
            ground.m_26477_(true);
        }
    }

    /**
     * Attribute builder for registration: starts from the Mob defaults via m_21552_ and overrides
     * six base values.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22278_, 0.05D);
    }

    /**
     * Lower numbers win when goals compete in the goal selector, so ally commands outrank squad
     * regroup, needs, equipment and recovery, which outrank investigating, scavenging, routine and
     * idle wandering. Scavenge and door opening share priority 8; the look goals come last.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new HumanAllyCommandGoal(this));
        this.f_21345_.m_25352_(2, new HumanSquadRegroupGoal(this));
        this.f_21345_.m_25352_(3, new HumanNutritionGoal(this));
        this.f_21345_.m_25352_(4, new HumanFatigueGoal(this));
        this.f_21345_.m_25352_(5, new HumanEquipmentReadinessGoal(this));
        this.f_21345_.m_25352_(6, new HumanCasualtyRecoveryGoal(this));
        this.f_21345_.m_25352_(7, new HumanInvestigateGoal(this));
        this.f_21345_.m_25352_(8, new HumanScavengeGoal(this));
        this.f_21345_.m_25352_(8, new OpenDoorGoal(this, true));
        this.f_21345_.m_25352_(9, new HumanRoutineGoal(this));
        this.f_21345_.m_25352_(10, new HumanCampSocialWanderGoal(this));
        this.f_21345_.m_25352_(11, new HumanRandomStrollGoal(this, 0.80D, 80));
        this.f_21345_.m_25352_(12, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(13, new RandomLookAroundGoal(this));
    }

    /**
     * The retry countdowns below treat each call of this method as one tick.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // The same level flag m_6071_ checks; when it is set, nothing past the superclass step
        // runs, so loadouts, controllers and noise are handled only when it is clear.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Pending spawn preset restored from NBT: apply the selected loadout, schedule retries if
        // it failed, guarantee some weapon, apply equipment and drop chances, then clear the flag.
        // The operator flag is reset because the main-hand item may now differ.
        if (this.spawnPresetPending) {
            HumanLoadoutManager.ApplyResult presetResult = HumanLoadoutManager.applySelected(this);
            if (!presetResult.success()) {
                this.scheduleInitialLoadoutRetry();
            }
            // Runs even when the loadout failed, so the NPC holds a knife while retries are
            // pending.
            this.ensureInitialWeaponFallback();
            HumanEquipmentManager.applySelected(this);
            HumanLoadoutManager.applyDropPolicy(this);
            this.spawnPresetPending = false;
            weaponOperatorInitialized = false;
        }

        // Short-circuit order matters: the countdown is decremented only while attempts remain and
        // no preset is pending. Traced: after scheduling, the first retry runs on the 40th update;
        // a failure leaves 2 attempts and another 40; after the third failure, roughly 120 updates
        // in, retrying stops.
        if (this.initialLoadoutRetriesRemaining > 0 && !this.spawnPresetPending && --this.initialLoadoutRetryTicks <= 0) {
            HumanLoadoutManager.ApplyResult retry = HumanLoadoutManager.applySelected(this);
            if (retry.success()) {
                this.initialLoadoutRetriesRemaining = 0;
                weaponOperatorInitialized = false;
            } else {
                this.initialLoadoutRetriesRemaining--;
                this.initialLoadoutRetryTicks = 40;
            }
        }

        // Initialization is tried only when the bridge is ready and the main-hand item is a gun;
        // the flag stays false on a false result, so the next update tries again.
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        if (!weaponOperatorInitialized && bridge.ready() && bridge.isGun(this.m_21205_())) {
            weaponOperatorInitialized = bridge.initialize(this);
        }

        // The lifecycle controller runs before the m_6084_ check, so it still gets the update on
        // which the NPC stops being alive; everything after it needs m_6084_ to be true.
        lifecycleController.tick(this);
        if (!m_6084_()) {
            return;
        }

        // Memory, QA, ally authority, faction targeting and perception run before morale, so the
        // surrender check below sees whatever they changed this update.
        socialMemoryController.tick(this);
        weaponQaController.tick(this, bridge);
        allyController.tickAuthority(this);
        HumanFactionTargetController.tick(this);
        HumanPerceptionController.tick(this);

        moraleController.tick(this);
        // A surrendered NPC still computes and publishes its combat state and keeps talking,
        // socialising and making movement noise, but skips medical, needs, equipment, squad and
        // routine controllers.
        if (moraleController.surrendered()) {
            HumanCombatState state = combatController.tick(this, bridge);
            this.f_19804_.m_135381_(DATA_COMBAT_STATE, state.ordinal());
            tacticalCommunicationController.tick(this, state);
            socialController.tick(this, state);
            tickMovementNoise();
            return;
        }

        // Needs and equipment controllers always run; role, squad and routine planning wait while
        // the medical controller reports it is busy.
        boolean medicalBusy = medicalController.tick(this);
        nutritionController.tick(this);
        fatigueController.tick(this);
        equipmentReadinessController.tick(this);
        equipmentSharingController.tick(this);
        casualtyRecoveryController.tick(this);
        if (!medicalBusy) {
            roleBehaviorController.tick(this);
            squadController.tick(this);
            routineController.tick(this);
        }

        // While medical work is busy the combat controller is not ticked at all and the state is
        // ASSIST_ALLY. Otherwise a squad rescue with no m_5448_ target also forces ASSIST_ALLY,
        // overriding the combat result; with a target, the combat result stands.
        HumanCombatState state = medicalBusy
                ? HumanCombatState.ASSIST_ALLY
                : combatController.tick(this, bridge);
        if ((medicalBusy || squadController.rescueActive()) && this.m_5448_() == null) {
            state = HumanCombatState.ASSIST_ALLY;
        }
        // Only the ordinal reaches the synced data; combatState() clamps it back into the enum's
        // range.
        this.f_19804_.m_135381_(DATA_COMBAT_STATE, state.ordinal());
        tacticalCommunicationController.tick(this, state);
        socialController.tick(this, state);
        tickMovementNoise();
    }

    /**
     * Starting synced values: appearance 0, the default faction, SCAVENGER, IDLE, CALM, an empty
     * speech component and a deadline of 0, which hasActiveSpeech treats as no speech.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_APPEARANCE, 0);
        this.f_19804_.m_135372_(DATA_FACTION, DEFAULT_FACTION);
        this.f_19804_.m_135372_(DATA_SQUAD_ROLE, SquadRole.SCAVENGER.ordinal());
        this.f_19804_.m_135372_(DATA_COMBAT_STATE, HumanCombatState.IDLE.ordinal());
        this.f_19804_.m_135372_(DATA_TEMPERAMENT, HumanTemperament.CALM.ordinal());
        this.f_19804_.m_135372_(DATA_SPEECH, Component.m_237119_());
        this.f_19804_.m_135372_(DATA_SPEECH_UNTIL, 0L);
    }

    /**
     * Spawn setup: a generated name only when no name is set yet, a random appearance, default
     * faction, SCAVENGER role and a random temperament, then the same loadout, fallback, equipment
     * and drop-policy sequence as the pending-preset branch of m_8107_.
     */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType spawnType, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag spawnTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, spawnTag);
        if (this.m_7770_() == null) {
            this.m_6593_(Component.m_237113_(HumanIdentityGenerator.randomName(this.m_217043_())));
        }
        this.m_20340_(true);
        // m_188503_ bounded by the variant count, so the index stays within the variants
        // setAppearanceVariant accepts.
        this.setAppearanceVariant(this.m_217043_().m_188503_(HumanAppearanceVariant.count()));
        this.setFactionId(DEFAULT_FACTION);
        this.setSquadRole(SquadRole.SCAVENGER);
        this.setTemperament(HumanTemperament.random(this.m_217043_()));
        this.m_21530_();
        HumanLoadoutManager.ApplyResult loadoutResult = HumanLoadoutManager.applySelected(this);
        if (!loadoutResult.success()) {
            this.scheduleInitialLoadoutRetry();
        }
        ensureInitialWeaponFallback();
        HumanEquipmentManager.applySelected(this);
        HumanLoadoutManager.applyDropPolicy(this);
        return result;
    }

    /**
     * A knife is given only when both the main hand and the stowed slot are empty; an NPC with a
     * stowed weapon and an empty hand gets none, since swapWeapon can draw the stowed one.
     */
    private void ensureInitialWeaponFallback() {
        if (this.m_21205_().m_41619_() && inventory.stowedWeapon().m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SURVIVAL_KNIFE.get()));
            this.markWeaponOperatorDirty();
        }
    }

    /**
     * Each call restarts the schedule at three attempts and 40 ticks, even if earlier retries were
     * under way.
     */
    private void scheduleInitialLoadoutRetry() {
        this.initialLoadoutRetryTicks = 40;
        this.initialLoadoutRetriesRemaining = 3;
    }

    /**
     * Fields at zero, null or "none" are left out; m_7378_ reads a missing key as zero, null or
     * the default, so the round trip keeps their meaning.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(NBT_PROFILE_VERSION, PROFILE_VERSION);
        tag.m_128405_(NBT_APPEARANCE, this.appearanceVariant());
        tag.m_128359_(NBT_FACTION, this.factionId());
        tag.m_128359_(NBT_SQUAD_ROLE, this.squadRole().name());
        tag.m_128365_(NBT_INVENTORY, inventory.serializeNBT());
        tag.m_128359_(NBT_ACTIVE_WEAPON, activeWeaponSlot.name());
        tag.m_128359_(NBT_LOADOUT, loadoutId);
        tag.m_128359_(NBT_EQUIPMENT_PROFILE, equipmentProfileId);
        // Positions are stored as the long from m_121878_ and rebuilt with BlockPos.m_122022_ on
        // load, so the two calls must stay paired.
        if (lastKnownInfectedPos != null) {
            tag.m_128356_(NBT_THREAT_POS, lastKnownInfectedPos.m_121878_());
        }
        if (rememberedInfectedId != null) {
            tag.m_128362_(NBT_THREAT_ID, rememberedInfectedId);
        }
        if (threatMemoryTicks > 0) {
            tag.m_128405_(NBT_THREAT_MEMORY, threatMemoryTicks);
        }
        if (lastKnownHostilePos != null) {
            tag.m_128356_(NBT_HOSTILE_THREAT_POS, lastKnownHostilePos.m_121878_());
        }
        if (rememberedHostileId != null) {
            tag.m_128362_(NBT_HOSTILE_THREAT_ID, rememberedHostileId);
        }
        if (hostileThreatMemoryTicks > 0) {
            tag.m_128405_(NBT_HOSTILE_THREAT_MEMORY, hostileThreatMemoryTicks);
        }
        if (investigationTarget != null) {
            tag.m_128356_(NBT_INVESTIGATION_POS, investigationTarget.m_121878_());
        }
        if (investigationTicks > 0) {
            tag.m_128405_(NBT_INVESTIGATION_TICKS, investigationTicks);
        }
        if (investigationSource != null) {
            tag.m_128359_(NBT_INVESTIGATION_SOURCE, investigationSource.name());
        }
        if (investigationSalience > 0.0D) {
            tag.m_128347_(NBT_INVESTIGATION_SALIENCE, investigationSalience);
        }

        if (squadId != null) {
            tag.m_128362_(NBT_SQUAD_ID, squadId);
        }
        if (squadLeaderId != null) {
            tag.m_128362_(NBT_SQUAD_LEADER, squadLeaderId);
        }
        // Controller state is always written as a nested compound; on load a missing or
        // non-compound entry is replaced by an empty tag, so each controller resets to its own
        // defaults.
        tag.m_128365_(NBT_ALLY_COMMAND, allyController.save());
        tag.m_128365_(NBT_LIFECYCLE, lifecycleController.save());
        if (encounterId != null) {
            tag.m_128362_(NBT_ENCOUNTER_ID, encounterId);
        }
        if (!encounterType.equals("none")) {
            tag.m_128359_(NBT_ENCOUNTER_TYPE, encounterType);
        }
        tag.m_128359_(NBT_TEMPERAMENT, temperament().name());
        tag.m_128365_(NBT_SOCIAL_MEMORY, socialMemoryController.save(this));
        tag.m_128365_(NBT_ROUTINE, routineController.save());
        tag.m_128365_(NBT_SQUAD_STATE, squadController.save());
        tag.m_128365_(NBT_NUTRITION, nutritionController.save());
        tag.m_128365_(NBT_FATIGUE, fatigueController.save());
        // Provocation is written only as a pair with a live countdown, matching m_7378_, which
        // drops the id when the countdown is zero.
        if (provokedEntityId != null && provocationTicks > 0) {
            tag.m_128362_(NBT_PROVOKED_ID, provokedEntityId);
            tag.m_128405_(NBT_PROVOCATION_TICKS, provocationTicks);
        }
        if (this.spawnPresetPending) {
            tag.m_128379_(NBT_SPAWN_PRESET_PENDING, true);
        }
        // This key is a literal rather than a constant; m_7378_ reads the same literal and clamps
        // the value to 0..3.
        if (this.initialLoadoutRetriesRemaining > 0) {
            tag.m_128405_("ZAInitialLoadoutRetries", this.initialLoadoutRetriesRemaining);
        }
    }

    /**
     * Most fields are reassigned even when their key is missing, so stale memory does not survive
     * loading onto an existing entity; loadoutId and the synced appearance, faction and role keep
     * their current values when their keys are absent.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_(NBT_APPEARANCE)) this.setAppearanceVariant(tag.m_128451_(NBT_APPEARANCE));
        if (tag.m_128441_(NBT_FACTION)) this.setFactionId(tag.m_128461_(NBT_FACTION));
        // Enum names are upper-cased before lookup, so lower-case saves still match; an unknown
        // name falls back to SCAVENGER instead of failing the load.
        if (tag.m_128441_(NBT_SQUAD_ROLE)) {
            try {
                this.setSquadRole(SquadRole.valueOf(tag.m_128461_(NBT_SQUAD_ROLE).toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                this.setSquadRole(SquadRole.SCAVENGER);
            }
        }
        // 10 is the NBT compound type id. The current inventory wins; only without it is the older
        // 8-slot reserve read, and each of its stacks is offered to the reserve in slot order.
        if (tag.m_128425_(NBT_INVENTORY, 10)) {
            inventory.deserializeNBT(tag.m_128469_(NBT_INVENTORY));
        } else if (tag.m_128425_(LEGACY_NBT_QA_RESERVE, 10)) {
            ItemStackHandler legacy = new ItemStackHandler(8);
            legacy.deserializeNBT(tag.m_128469_(LEGACY_NBT_QA_RESERVE));
            for (int slot = 0; slot < legacy.getSlots(); slot++) {
                inventory.insertReserve(legacy.getStackInSlot(slot));
            }
        }
        // Unknown slot names fall back to PRIMARY; a missing key leaves the current slot
        // unchanged.
        if (tag.m_128441_(NBT_ACTIVE_WEAPON)) {
            try {
                activeWeaponSlot = HumanWeaponSlot.valueOf(tag.m_128461_(NBT_ACTIVE_WEAPON).toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                activeWeaponSlot = HumanWeaponSlot.PRIMARY;
            }
        }
        if (tag.m_128441_(NBT_LOADOUT)) {
            loadoutId = tag.m_128461_(NBT_LOADOUT);
        }
        equipmentProfileId = tag.m_128441_(NBT_EQUIPMENT_PROFILE)
                ? tag.m_128461_(NBT_EQUIPMENT_PROFILE)
                : "none";
        lastKnownInfectedPos = tag.m_128441_(NBT_THREAT_POS)
                ? BlockPos.m_122022_(tag.m_128454_(NBT_THREAT_POS))
                : null;
        rememberedInfectedId = tag.m_128403_(NBT_THREAT_ID) ? tag.m_128342_(NBT_THREAT_ID) : null;
        threatMemoryTicks = Math.max(0, tag.m_128451_(NBT_THREAT_MEMORY));
        lastKnownHostilePos = tag.m_128441_(NBT_HOSTILE_THREAT_POS)
                ? BlockPos.m_122022_(tag.m_128454_(NBT_HOSTILE_THREAT_POS))
                : null;
        rememberedHostileId = tag.m_128403_(NBT_HOSTILE_THREAT_ID)
                ? tag.m_128342_(NBT_HOSTILE_THREAT_ID)
                : null;
        hostileThreatMemoryTicks = Math.max(0, tag.m_128451_(NBT_HOSTILE_THREAT_MEMORY));
        // Hostile memory without time left is dropped whole, so a stale id or position is never
        // read back.
        if (hostileThreatMemoryTicks <= 0) {
            rememberedHostileId = null;
            lastKnownHostilePos = null;
        }
        investigationTarget = tag.m_128441_(NBT_INVESTIGATION_POS)
                ? BlockPos.m_122022_(tag.m_128454_(NBT_INVESTIGATION_POS))
                : null;
        investigationTicks = Math.max(0, tag.m_128451_(NBT_INVESTIGATION_TICKS));
        // Salience is clamped to zero or more. The source name is matched exactly, without
        // upper-casing, and an unknown name leaves the source null.
        investigationSalience = Math.max(0.0D, tag.m_128459_(NBT_INVESTIGATION_SALIENCE));
        investigationSource = null;
        if (tag.m_128441_(NBT_INVESTIGATION_SOURCE)) {
            try {
                investigationSource = NoiseEvent.Source.valueOf(tag.m_128461_(NBT_INVESTIGATION_SOURCE));
            } catch (IllegalArgumentException ignored) {
                investigationSource = null;
            }
        }

        squadId = tag.m_128403_(NBT_SQUAD_ID) ? tag.m_128342_(NBT_SQUAD_ID) : null;
        squadLeaderId = tag.m_128403_(NBT_SQUAD_LEADER) ? tag.m_128342_(NBT_SQUAD_LEADER) : null;
        // Enforces the invariant that a leader id never exists without a squad id.
        if (squadId == null) squadLeaderId = null;
        if (tag.m_128425_(NBT_ALLY_COMMAND, 10)) {
            allyController.load(tag.m_128469_(NBT_ALLY_COMMAND));
        } else {
            allyController.load(new CompoundTag());
        }
        if (tag.m_128425_(NBT_LIFECYCLE, 10)) {
            lifecycleController.load(tag.m_128469_(NBT_LIFECYCLE));
        } else {
            lifecycleController.load(new CompoundTag());
        }
        encounterId = tag.m_128403_(NBT_ENCOUNTER_ID) ? tag.m_128342_(NBT_ENCOUNTER_ID) : null;
        // Blank encounter types become "none", the same rule assignEncounter applies.
        encounterType = tag.m_128441_(NBT_ENCOUNTER_TYPE) ? tag.m_128461_(NBT_ENCOUNTER_TYPE) : "none";
        if (encounterType == null || encounterType.isBlank()) {
            encounterType = "none";
        }
        // A missing or unknown temperament is replaced by HumanTemperament.stable for this
        // entity's UUID rather than a random one.
        if (tag.m_128441_(NBT_TEMPERAMENT)) {
            try {
                this.setTemperament(HumanTemperament.valueOf(tag.m_128461_(NBT_TEMPERAMENT).toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                this.setTemperament(HumanTemperament.stable(this.m_20148_()));
            }
        } else {
            this.setTemperament(HumanTemperament.stable(this.m_20148_()));
        }
        if (tag.m_128425_(NBT_SOCIAL_MEMORY, 10)) {
            socialMemoryController.load(tag.m_128469_(NBT_SOCIAL_MEMORY));
        } else {
            socialMemoryController.load(new CompoundTag());
        }
        if (tag.m_128425_(NBT_ROUTINE, 10)) {
            routineController.load(tag.m_128469_(NBT_ROUTINE));
        } else {
            routineController.load(new CompoundTag());
        }
        if (tag.m_128425_(NBT_SQUAD_STATE, 10)) {
            squadController.load(tag.m_128469_(NBT_SQUAD_STATE));
        } else {
            squadController.load(new CompoundTag());
        }
        if (tag.m_128425_(NBT_NUTRITION, 10)) {
            nutritionController.load(tag.m_128469_(NBT_NUTRITION));
        } else {
            nutritionController.load(new CompoundTag());
        }
        if (tag.m_128425_(NBT_FATIGUE, 10)) {
            fatigueController.load(tag.m_128469_(NBT_FATIGUE));
        } else {
            fatigueController.load(new CompoundTag());
        }
        // A provoked id without remaining ticks is discarded, mirroring how m_7380_ writes the
        // pair.
        provokedEntityId = tag.m_128403_(NBT_PROVOKED_ID) ? tag.m_128342_(NBT_PROVOKED_ID) : null;
        provocationTicks = Math.max(0, tag.m_128451_(NBT_PROVOCATION_TICKS));
        if (provocationTicks <= 0) provokedEntityId = null;
        // An absent flag reads as false; retries are clamped to 0..3 and the countdown restarts at
        // 40, so a retry in progress at save resumes 40 updates after load.
        this.spawnPresetPending = tag.m_128471_(NBT_SPAWN_PRESET_PENDING);
        this.initialLoadoutRetriesRemaining = Math.max(0, Math.min(3, tag.m_128451_("ZAInitialLoadoutRetries")));
        this.initialLoadoutRetryTicks = 40;
        // Speech is not saved, and the weapon operator flag is reset so the bridge re-initializes
        // whatever weapon was loaded; drop chances are then reapplied for loadout and equipment.
        clearSpeech();
        weaponOperatorInitialized = false;
        this.m_21409_(EquipmentSlot.MAINHAND, 2.0F);
        HumanLoadoutManager.applyDropPolicy(this);
        HumanEquipmentManager.applyDropPolicy(this);
        this.m_21530_();
    }

    /**
     * The item-handler capability returns the inventory wrapper unless m_213877_() is true; other
     * capabilities and directions go to the superclass.
     */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER && !this.m_213877_()) {
            return inventoryCapability.cast();
        }
        return super.getCapability(capability, side);
    }

    @Override
    public void invalidateCaps() {
        // An invalidated LazyOptional stays invalid, which is why reviveCaps must build a new one
        // instead of reusing this field.
        super.invalidateCaps();
        inventoryCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        this.inventoryCapability = LazyOptional.of(() -> inventory);
    }

    /**
     * Only main-hand use with an empty hand is handled here; holding any item defers to the
     * superclass. Status feedback and the social reaction happen only when the level flag is clear
     * and the player is a ServerPlayer.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);
        if (!held.m_41619_()) {
            return super.m_6071_(player, hand);
        }
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            HumanFactionFeedback.showInteractionStatus(this, serverPlayer);
            socialController.onInteract(this, serverPlayer);
        }
        // Result built by InteractionResult.m_19078_ from the same level flag checked above.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Returns false whatever distance is passed.
     */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * The superclass gets a looting value of 0. Each non-empty inventory slot drops a copy when a
     * random draw falls below its per-slot chance, and the slot is emptied whether or not it
     * dropped.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, 0, recentlyHit);
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.m_41619_()) {
                double chance = HumanLoadoutManager.dropChanceForSlot(this, slot);
                if (this.m_217043_().m_188500_() < chance) {
                    this.m_19983_(stack.m_41777_());
                }
                inventory.setStackInSlot(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Both sounds are fixed and ignore the damage source.
     */
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }


    public int appearanceVariant() {
        return this.f_19804_.m_135370_(DATA_APPEARANCE);
    }

    public HumanAppearanceVariant appearance() {
        return HumanAppearanceVariant.fromId(appearanceVariant());
    }

    /**
     * floorMod wraps any int into range: with four variants, -1 becomes 3 and 5 becomes 1.
     */
    public void setAppearanceVariant(int variant) {
        int count = HumanAppearanceVariant.count();
        this.f_19804_.m_135381_(DATA_APPEARANCE, Math.floorMod(variant, count));
    }

    public String factionId() {
        return this.f_19804_.m_135370_(DATA_FACTION);
    }

    /**
     * The id is trimmed and lower-cased before parsing; null becomes the empty string, and when
     * parsing gives null the default faction is stored. Example: " Zombieapocalypse:Raiders " is
     * stored as "zombieapocalypse:raiders".
     */
    public void setFactionId(String factionId) {
        ResourceLocation parsed = ResourceLocation.m_135820_(factionId == null ? "" : factionId.trim().toLowerCase(Locale.ROOT));
        this.f_19804_.m_135381_(DATA_FACTION, parsed == null ? DEFAULT_FACTION : parsed.toString());
    }

    /**
     * An out-of-range ordinal is clamped to the first or last role instead of throwing.
     */
    public SquadRole squadRole() {
        SquadRole[] roles = SquadRole.values();
        int id = this.f_19804_.m_135370_(DATA_SQUAD_ROLE);
        return roles[Math.max(0, Math.min(roles.length - 1, id))];
    }

    public void setSquadRole(SquadRole role) {
        this.f_19804_.m_135381_(DATA_SQUAD_ROLE, (role == null ? SquadRole.SCAVENGER : role).ordinal());
    }

    public boolean inSquad() { return squadId != null; }
    @Nullable public UUID squadId() { return squadId; }
    @Nullable public UUID squadLeaderId() { return squadLeaderId; }
    /**
     * False when this NPC has no squad, even if the other has none either.
     */
    public boolean inSameSquad(HumanNpcEntity other) {
        return other != null && squadId != null && squadId.equals(other.squadId());
    }
    /**
     * A null squad also drops the leader, keeping the invariant; both assignSquad and clearSquad
     * ask the squad controller to replan.
     */
    public void assignSquad(UUID squadId, UUID leaderId) {
        this.squadId = squadId;
        this.squadLeaderId = squadId == null ? null : leaderId;
        squadController.forceReplan();
    }
    public void clearSquad() { squadId = null; squadLeaderId = null; squadController.forceReplan(); }

    /**
     * The type is trimmed and lower-cased; null or blank becomes "none".
     */
    public void assignEncounter(UUID id, String type) {
        this.encounterId = id;
        this.encounterType = type == null || type.isBlank() ? "none" : type.trim().toLowerCase(Locale.ROOT);
    }
    @Nullable public UUID encounterId() { return encounterId; }
    public String encounterType() { return encounterType; }

    public HumanInventory survivorInventory() { return inventory; }
    public HumanWeaponSlot activeWeaponSlot() { return activeWeaponSlot; }

    public String loadoutId() {
        return loadoutId;
    }

    public String equipmentProfileId() {
        return equipmentProfileId;
    }

    /**
     * Null or blank becomes "none"; other ids are kept unchanged, without trimming.
     */
    public void setEquipmentProfileId(String id) {
        equipmentProfileId = id == null || id.isBlank() ? "none" : id;
    }

    /**
     * QA activity stops and the hand and whole inventory are emptied before anything is placed. A
     * primary goes into the hand with the secondary stowed; with only a secondary, it goes into
     * the hand and nothing is stowed; with neither, the hand stays empty and the slot is PRIMARY.
     */
    public void applyLoadout(String id, ItemStack primary, ItemStack secondary, List<ItemStack> reserve) {
        weaponQaController.stop(this, TaczNpcWeaponBridge.bridge(), "loadout replaced");
        this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        inventory.clearAll();
        ItemStack primaryStack = primary == null ? ItemStack.f_41583_ : primary;
        ItemStack secondaryStack = secondary == null ? ItemStack.f_41583_ : secondary;
        if (!primaryStack.m_41619_()) {
            activeWeaponSlot = HumanWeaponSlot.PRIMARY;
            this.m_8061_(EquipmentSlot.MAINHAND, primaryStack);
            inventory.setStowedWeapon(secondaryStack);
        } else if (!secondaryStack.m_41619_()) {
            activeWeaponSlot = HumanWeaponSlot.SECONDARY;
            this.m_8061_(EquipmentSlot.MAINHAND, secondaryStack);
        } else {
            activeWeaponSlot = HumanWeaponSlot.PRIMARY;
        }
        if (reserve != null) {
            for (ItemStack stack : reserve) {
                inventory.insertReserve(stack);
            }
        }
        // Reserve stacks are inserted before the drop policy runs, so the policy covers the whole
        // new inventory.
        loadoutId = id == null || id.isBlank() ? "none" : id;
        HumanLoadoutManager.applyDropPolicy(this);
        markWeaponOperatorDirty();
    }

    /**
     * Returns false and changes nothing when the stowed slot is empty. Otherwise QA stops, aiming
     * is turned off if the bridge is ready, and hand and stowed slot trade places; an empty hand
     * becomes the stowed item, so swapping back later returns false.
     */
    public boolean swapWeapon() {
        ItemStack stowed = inventory.stowedWeapon();
        if (stowed.m_41619_()) {
            return false;
        }
        TaczNpcWeaponBridge bridge = TaczNpcWeaponBridge.bridge();
        weaponQaController.stop(this, bridge, "weapon swapped");
        if (bridge.ready()) {
            bridge.aim(this, false);
        }
        ItemStack active = this.m_21205_();
        this.m_8061_(EquipmentSlot.MAINHAND, stowed);
        inventory.setStowedWeapon(active);
        activeWeaponSlot = activeWeaponSlot.other();
        HumanLoadoutManager.applyDropPolicy(this);
        markWeaponOperatorDirty();
        return true;
    }
    public HumanTemperament temperament() {
        return HumanTemperament.fromId(this.f_19804_.m_135370_(DATA_TEMPERAMENT));
    }
    /**
     * Null is stored as CALM.
     */
    public void setTemperament(HumanTemperament temperament) {
        this.f_19804_.m_135381_(DATA_TEMPERAMENT, (temperament == null ? HumanTemperament.CALM : temperament).ordinal());
    }
    /**
     * A null component or a duration of zero or less clears speech. Otherwise the deadline is now
     * plus at least one tick: at game time 1000 with duration 60 it is 1060, and since
     * hasActiveSpeech uses <=, the speech still counts at 1060.
     */
    public void showSpeech(Component component, int durationTicks) {
        if (component == null || durationTicks <= 0) {
            clearSpeech();
            return;
        }
        this.f_19804_.m_135381_(DATA_SPEECH, component);
        this.f_19804_.m_135381_(DATA_SPEECH_UNTIL, this.m_9236_().m_46467_() + Math.max(1, durationTicks));
    }
    public void clearSpeech() {
        this.f_19804_.m_135381_(DATA_SPEECH, Component.m_237119_());
        this.f_19804_.m_135381_(DATA_SPEECH_UNTIL, 0L);
    }
    public Component speechComponent() { return this.f_19804_.m_135370_(DATA_SPEECH); }
    public long speechUntilGameTime() { return this.f_19804_.m_135370_(DATA_SPEECH_UNTIL); }
    /**
     * A blank component counts as no speech even before its deadline.
     */
    public boolean hasActiveSpeech() {
        Component speech = speechComponent();
        return speech != null && !speech.getString().isBlank() && this.m_9236_().m_46467_() <= speechUntilGameTime();
    }

    /**
     * Clamps the synced ordinal so an unexpected value maps to the first or last state.
     */
    public HumanCombatState combatState() {
        HumanCombatState[] values = HumanCombatState.values();
        int id = this.f_19804_.m_135370_(DATA_COMBAT_STATE);
        return values[Math.max(0, Math.min(values.length - 1, id))];
    }

    /**
     * Ignores null entities and those whose m_6084_ is false. Memory is set to at least the
     * configured seconds times 20: with 30 seconds it becomes 600 ticks, but 700 remaining ticks
     * stay 700. A sighting also cancels any noise investigation.
     */
    public void rememberSeenInfected(AbstractInfected infected) {
        if (infected == null || !infected.m_6084_()) {
            return;
        }
        this.rememberedInfectedId = infected.m_20148_();
        this.lastKnownInfectedPos = infected.m_20183_().m_7949_();
        this.threatMemoryTicks = Math.max(
                this.threatMemoryTicks,
                ApocalypseConfig.VALUES.humanThreatMemorySeconds.get() * 20
        );
        this.visibleTargetGraceTicks = Math.max(
                this.visibleTargetGraceTicks,
                ApocalypseConfig.VALUES.humanLoseSightTicks.get()
        );
        clearInvestigation();
    }

    /**
     * AbstractInfected are refused here so they stay in the infected memory; duration comes from
     * hostileMemoryDurationTicks and, as above, is never shortened.
     */
    public void rememberSeenHostile(LivingEntity hostile) {
        if (hostile == null || !hostile.m_6084_() || hostile instanceof AbstractInfected) {
            return;
        }
        this.rememberedHostileId = hostile.m_20148_();
        this.lastKnownHostilePos = hostile.m_20183_().m_7949_();
        this.hostileThreatMemoryTicks = Math.max(this.hostileThreatMemoryTicks, hostileMemoryDurationTicks());
        clearInvestigation();
    }

    /**
     * Reads rememberedHostileId, which rememberSeenHostile assigns before calling, so the social
     * bonus is for the entity just seen. The sum is capped at 600 ticks: a base of 200 with a
     * bonus of 500 gives 600.
     */
    private int hostileMemoryDurationTicks() {
        int base = HumanTemperamentPolicy.hostileMemoryBaseTicks(temperament());
        int memoryBonus = socialMemoryController.hostileMemoryBonusTicks(this, rememberedHostileId);
        return Math.min(600, base + memoryBonus);
    }

    public void clearHostileThreatMemory() {
        this.rememberedHostileId = null;
        this.lastKnownHostilePos = null;
        this.hostileThreatMemoryTicks = 0;
    }

    /**
     * Refused when the position or source is null or a target already exists. While an
     * investigation is live, a new noise must reach 1.15 times the current salience to replace it:
     * against 2.0, a 2.2 noise only extends the timer, while 2.4 retargets. Only a replacement
     * returns true.
     */
    public boolean hearSuspiciousNoise(BlockPos approximate, NoiseEvent.Source source, double salience, int durationTicks) {
        if (approximate == null || source == null || this.m_5448_() != null) {
            return false;
        }
        if (investigationTarget != null && investigationTicks > 0
                && salience < investigationSalience * 1.15D) {
            investigationTicks = Math.max(investigationTicks, durationTicks);
            return false;
        }
        investigationTarget = approximate.m_7949_();
        investigationTicks = Math.max(1, durationTicks);
        investigationSource = source;
        investigationSalience = Math.max(0.0D, salience);
        return true;
    }

    /**
     * Each call counts every timer down by one; the predecrement means only the call that reaches
     * zero clears the memory. Salience decays by 0.997 per call, so after 100 calls it is about
     * 0.74 of its start.
     */
    public void tickPerceptionMemory() {
        if (this.visibleTargetGraceTicks > 0) {
            this.visibleTargetGraceTicks--;
        }
        if (this.threatMemoryTicks > 0 && --this.threatMemoryTicks == 0) {
            this.rememberedInfectedId = null;
            this.lastKnownInfectedPos = null;
        }
        if (this.hostileThreatMemoryTicks > 0 && --this.hostileThreatMemoryTicks == 0) {
            clearHostileThreatMemory();
        }
        if (investigationTicks > 0) {
            investigationTicks--;
            investigationSalience *= 0.9970D;
            if (investigationTicks == 0) {
                clearInvestigation();
            }
        }
    }

    public void clearInvestigation() {
        investigationTarget = null;
        investigationTicks = 0;
        investigationSource = null;
        investigationSalience = 0.0D;
    }

    /**
     * Passes null to m_6710_, the setter the priority method below uses to set a target, wipes all
     * memories, publishes IDLE and calls m_26573_ on the navigation.
     */
    public void clearPerceptionMemory() {
        this.m_6710_(null);
        rememberedInfectedId = null;
        lastKnownInfectedPos = null;
        threatMemoryTicks = 0;
        clearHostileThreatMemory();
        visibleTargetGraceTicks = 0;
        clearInvestigation();
        this.f_19804_.m_135381_(DATA_COMBAT_STATE, HumanCombatState.IDLE.ordinal());
        this.m_21573_().m_26573_();
    }

    /**
     * Priority order: infected memory, then hostile memory, then the noise lead; a position whose
     * timer has run out is skipped.
     */
    @Nullable
    public BlockPos perceptionDestination() {
        if (lastKnownInfectedPos != null && threatMemoryTicks > 0) {
            return lastKnownInfectedPos;
        }
        if (lastKnownHostilePos != null && hostileThreatMemoryTicks > 0) {
            return lastKnownHostilePos;
        }
        return investigationTicks > 0 ? investigationTarget : null;
    }

    /**
     * Abandoning and reaching a destination have the same effect: the matching memory is
     * forgotten.
     */
    public void abandonPerceptionDestination(BlockPos destination) {
        reachedPerceptionDestination(destination);
    }

    /**
     * Only the first matching memory is cleared, in the same order as perceptionDestination; if
     * infected and hostile positions are equal, the hostile memory survives.
     */
    public void reachedPerceptionDestination(BlockPos destination) {
        if (destination == null) {
            return;
        }
        if (lastKnownInfectedPos != null && lastKnownInfectedPos.equals(destination)) {
            lastKnownInfectedPos = null;
            rememberedInfectedId = null;
            threatMemoryTicks = 0;
            return;
        }
        if (lastKnownHostilePos != null && lastKnownHostilePos.equals(destination)) {
            clearHostileThreatMemory();
            return;
        }
        if (investigationTarget != null && investigationTarget.equals(destination)) {
            clearInvestigation();
        }
    }
    /**
     * Emits only when the level is a ServerLevel, movement noise is enabled, m_20096_ is true, the
     * m_165925_ value of the motion vector is at least 0.004, and the cooldown has passed.
     */
    private void tickMovementNoise() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!ApocalypseConfig.VALUES.movementNoiseEnabled.get()
                || !this.m_20096_()
                || this.m_20184_().m_165925_() < 0.004D) {
            return;
        }
        long now = serverLevel.m_46467_();
        if (now < nextMovementNoiseAt) {
            return;
        }

        // Sprinting picks the sprint cooldown, radius, intensity and the PLAYER_ACTIVITY source;
        // otherwise the walk values and FOOTSTEP.
        boolean sprinting = this.m_20142_();
        int cooldown = sprinting
                ? ApocalypseConfig.VALUES.sprintNoiseCooldownTicks.get()
                : ApocalypseConfig.VALUES.walkNoiseCooldownTicks.get();
        double radius = sprinting
                ? ApocalypseConfig.VALUES.sprintNoiseRadius.get()
                : ApocalypseConfig.VALUES.walkNoiseRadius.get();
        float intensity = (sprinting
                ? ApocalypseConfig.VALUES.sprintNoiseIntensity.get()
                : ApocalypseConfig.VALUES.walkNoiseIntensity.get()).floatValue();

        // The fifth argument is twice the cooldown but never below 16: a 10-tick cooldown gives
        // 20, a 5-tick one gives 16.
        NoiseApi.emitLocal(serverLevel, new NoiseEvent(
                this.m_20183_(),
                intensity,
                radius,
                sprinting ? NoiseEvent.Source.PLAYER_ACTIVITY : NoiseEvent.Source.FOOTSTEP,
                Math.max(16, cooldown * 2),
                sprinting ? 2 : 1,
                this.m_20148_()
        ));
        // A cooldown of zero or less still waits one tick, so at most one noise is emitted per
        // game tick.
        nextMovementNoiseAt = now + Math.max(1, cooldown);
    }

    @Nullable public UUID rememberedInfectedId() { return rememberedInfectedId; }
    @Nullable public BlockPos lastKnownInfectedPos() { return lastKnownInfectedPos; }
    public int threatMemoryTicks() { return threatMemoryTicks; }
    @Nullable public UUID rememberedHostileId() { return rememberedHostileId; }
    @Nullable public BlockPos lastKnownHostilePos() { return lastKnownHostilePos; }
    public int hostileThreatMemoryTicks() { return hostileThreatMemoryTicks; }
    public int visibleTargetGraceTicks() { return visibleTargetGraceTicks; }
    @Nullable public BlockPos investigationTarget() { return investigationTarget; }
    public int investigationTicks() { return investigationTicks; }
    @Nullable public NoiseEvent.Source investigationSource() { return investigationSource; }
    public double investigationSalience() { return investigationSalience; }

    /**
     * Ignored for a null id or non-positive ticks. The newest id replaces the old one but the
     * countdown is never shortened: provoking B for 20 ticks while A had 100 left makes B provoked
     * for 100.
     */
    public void provokeEntity(UUID entityId, int ticks) {
        if (entityId == null || ticks <= 0) return;
        this.provokedEntityId = entityId;
        this.provocationTicks = Math.max(this.provocationTicks, ticks);
    }
    public void provokePlayer(UUID playerId, int ticks) { provokeEntity(playerId, ticks); }
    /**
     * Each call counts down provocation and the priority entity; each id is dropped on the call
     * that reaches zero.
     */
    public void tickProvocation() {
        if (provocationTicks > 0 && --provocationTicks == 0) provokedEntityId = null;
        if (priorityAttackerTicks > 0 && --priorityAttackerTicks == 0) priorityAttackerId = null;
    }
    public boolean isProvokedBy(UUID entityId) {
        return entityId != null && provocationTicks > 0 && entityId.equals(provokedEntityId);
    }
    public int provocationTicks() { return provocationTicks; }

    /**
     * Refused for null, itself, entities whose m_6084_ is false, or non-positive ticks. The
     * countdown only grows, the entity also goes into infected or hostile memory by type, which
     * cancels any investigation, and it becomes the current target through m_6710_.
     */
    public void prioritizeAttacker(LivingEntity attacker, int ticks) {
        if (attacker == null || attacker == this || !attacker.m_6084_() || ticks <= 0) {
            return;
        }
        priorityAttackerId = attacker.m_20148_();
        priorityAttackerTicks = Math.max(priorityAttackerTicks, ticks);
        clearInvestigation();
        if (attacker instanceof AbstractInfected infected) {
            rememberSeenInfected(infected);
        } else {
            rememberSeenHostile(attacker);
        }
        this.m_6710_(attacker);
    }

    /**
     * Looks the stored id up on the server level; it is returned only if it is a living entity
     * with m_6084_ true in the same level, otherwise the priority is cleared. When the level is
     * not a ServerLevel it returns null without clearing.
     */
    @Nullable
    public LivingEntity priorityAttacker() {
        if (priorityAttackerId == null || priorityAttackerTicks <= 0 || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity entity = serverLevel.m_8791_(priorityAttackerId);
        if (entity instanceof LivingEntity living && living.m_6084_() && living.m_9236_() == this.m_9236_()) {
            return living;
        }
        clearPriorityAttacker();
        return null;
    }

    /**
     * Compares ids and the countdown only, without the level lookup, so it can return true for an
     * entity the lookup above would reject.
     */
    public boolean isPriorityAttacker(LivingEntity entity) {
        return entity != null
                && priorityAttackerId != null
                && priorityAttackerTicks > 0
                && priorityAttackerId.equals(entity.m_20148_());
    }

    public void clearPriorityAttacker() {
        priorityAttackerId = null;
        priorityAttackerTicks = 0;
    }

    public int priorityAttackerTicks() {
        return priorityAttackerTicks;
    }

    /**
     * Debug text, for example "state=idle | live=none | memory=none | investigate=none"; the live
     * part reports only a current AbstractInfected target whose m_6084_ is true.
     */
    public String perceptionSummary() {
        String live = this.m_5448_() instanceof AbstractInfected infected && infected.m_6084_()
                ? infected.m_6095_().toString() + "@" + infected.m_20183_().m_123344_()
                : "none";
        String memory = lastKnownInfectedPos == null
                ? "none"
                : lastKnownInfectedPos.m_123344_() + "/" + threatMemoryTicks + "t";
        String investigate = investigationTarget == null
                ? "none"
                : investigationTarget.m_123344_() + "/" + investigationTicks + "t/"
                + (investigationSource == null ? "unknown" : investigationSource.name().toLowerCase(Locale.ROOT));
        return "state=" + combatState().name().toLowerCase(Locale.ROOT)
                + " | live=" + live
                + " | memory=" + memory
                + " | investigate=" + investigate;
    }

    /**
     * Makes the next m_8107_ call re-run bridge initialization once the held item is a gun.
     */
    public void markWeaponOperatorDirty() {
        weaponOperatorInitialized = false;
    }

    /**
     * These return the live controller instances, so callers change this NPC's state directly.
     */
    public HumanWeaponQaController weaponQaController() { return weaponQaController; }
    public HumanCombatController combatController() { return combatController; }
    public HumanSquadController squadController() { return squadController; }
    public HumanTacticalCommunicationController tacticalCommunicationController() { return tacticalCommunicationController; }
    public HumanAllyController allyController() { return allyController; }
    public HumanLifecycleController lifecycleController() { return lifecycleController; }
    public HumanMedicalController medicalController() { return medicalController; }
    public HumanMoraleController moraleController() { return moraleController; }
    public HumanRoleBehaviorController roleBehaviorController() { return roleBehaviorController; }
    public HumanRoutineController routineController() { return routineController; }
    public HumanNutritionController nutritionController() { return nutritionController; }
    public HumanFatigueController fatigueController() { return fatigueController; }
    public HumanEquipmentReadinessController equipmentReadinessController() { return equipmentReadinessController; }
    public HumanEquipmentSharingController equipmentSharingController() { return equipmentSharingController; }
    public HumanCasualtyRecoveryController casualtyRecoveryController() { return casualtyRecoveryController; }
    public HumanSocialMemoryController socialMemoryController() { return socialMemoryController; }
    public HumanSocialController socialController() { return socialController; }

    /**
     * Returns whatever insertReserve returns for the stack.
     */
    public ItemStack insertQaReserve(ItemStack stack) {
        return inventory.insertReserve(stack);
    }

    public void clearQaReserve() {
        inventory.clearReserve();
    }

    public int qaReserveItemCount() {
        return inventory.reserveItemCount();
    }

    public String qaReserveSummary() {
        return inventory.reserveSummary();
    }

    /**
     * Debug text of loadout id, active slot, the held item's name or "empty", and the inventory's
     * full summary.
     */
    public String inventorySummary() {
        ItemStack active = this.m_21205_();
        return "loadout=" + loadoutId
                + " | activeSlot=" + activeWeaponSlot.name().toLowerCase(Locale.ROOT)
                + " | active=" + (active.m_41619_() ? "empty" : active.m_41786_().getString())
                + " | " + inventory.fullSummary();
    }

    /**
     * Debug text; an NPC without a name shows as "unnamed".
     */
    public String debugIdentity() {
        String name = this.m_7770_() == null ? "unnamed" : this.m_7770_().getString();
        return name
                + " | faction=" + factionId()
                + " | role=" + squadRole().name().toLowerCase(Locale.ROOT)
                + " | appearance=" + appearance().name().toLowerCase(Locale.ROOT)
                + " | temperament=" + temperament().name().toLowerCase(Locale.ROOT)
                + " | loadout=" + loadoutId
                + " | encounter=" + encounterType;
    }
}
