/*
 * Turns firearm events reported by the TaCZ mod into this mod's noise, combat-signature and
 * ballistic-reaction effects, binding all TaCZ types by reflection so none are referenced at
 * compile time. activate() looks up each event class and its accessor methods, stores them in
 * volatile fields, and registers a listener per event on the Forge bus; gunshots (native
 * GunFireEvent or captureExternalGunshot) are then resolved into a TaczAcousticProfile and passed
 * to CombatSignatureManager and TaczMuzzleFlashCompat. Hits on infected become a BallisticImpact
 * for BallisticReactionManager. A per-shooter tick map keeps an external report from repeating a
 * native one, and static counters plus last-shot fields expose diagnostics.
 */
package com.obvalor.zombieapocalypse.integration.tacz;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.combat.ballistics.BallisticImpact;
import com.obvalor.zombieapocalypse.combat.ballistics.BallisticReactionManager;
import com.obvalor.zombieapocalypse.combat.signature.CombatSignatureManager;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.integration.ModIntegration;
import com.obvalor.zombieapocalypse.integration.NoiseIntegrationBridge;
import com.obvalor.zombieapocalypse.integration.gunfireoverhaul.GunfireOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Bridges TaCZ firearm events, bound by reflection to its 1.1.8 API names,
 * into noise, combat signature and ballistic reaction effects.
 */
public final class TaczIntegration implements ModIntegration {
    /**
     * Single shared instance; the reflective Method fields and adapter flags live on it, while
     * counters and the duplicate-tick map are static.
     */
    private static final TaczIntegration INSTANCE = new TaczIntegration();
    private static final String GUN_FIRE_EVENT =
            "com.tacz.guns.api.event.common.GunFireEvent";
    private static final String GUN_RELOAD_EVENT =
            "com.tacz.guns.api.event.common.GunReloadEvent";
    private static final String GUN_HURT_POST_EVENT =
            "com.tacz.guns.api.event.common.EntityHurtByGunEvent$Post";
    private static final String GUN_KILL_EVENT =
            "com.tacz.guns.api.event.common.EntityKillByGunEvent";
    private static final String TIMELESS_API = "com.tacz.guns.api.TimelessAPI";
    private static final String GUN_OPERATOR =
            "com.tacz.guns.api.entity.IGunOperator";
    private static final String I_GUN = "com.tacz.guns.api.item.IGun";
    private static final String ATTACHMENT_CACHE =
            "com.tacz.guns.resource.modifier.AttachmentCacheProperty";
    private static final String SHOOTER_DATA_HOLDER =
            "com.tacz.guns.entity.shooter.ShooterDataHolder";
    private static final String FASTUTIL_PAIR =
            "it.unimi.dsi.fastutil.Pair";
    /**
     * Noise sink for gunshots reported from outside TaCZ's events: each call builds a GUNSHOT
     * NoiseEvent from the given position, intensity, radius and source, with the fixed arguments
     * 120 and 10, and emits it through NoiseApi.
     */
    private static final NoiseIntegrationBridge GUNSHOT_BRIDGE =
            (level, position, intensity, radius, source) -> NoiseApi.emit(level, new NoiseEvent(
                            position, intensity, radius, NoiseEvent.Source.GUNSHOT,
                            120, 10, source));
    /**
     * Diagnostic counters, only incremented in the code shown and never reset, including by
     * clearTransientState; read through the static getters at the end of the class.
     */
    private static final AtomicLong CAPTURED_GUNSHOTS = new AtomicLong();
    private static final AtomicLong SUPPRESSED_GUNSHOTS = new AtomicLong();
    private static final AtomicLong EVALUATED_ACOUSTIC_SHOTS = new AtomicLong();
    private static final AtomicLong FALLBACK_ACOUSTIC_SHOTS = new AtomicLong();
    private static final AtomicLong CAPTURED_RELOADS = new AtomicLong();
    private static final AtomicLong CAPTURED_GUN_HITS = new AtomicLong();
    private static final AtomicLong CAPTURED_GUN_KILLS = new AtomicLong();
    private static final AtomicLong CAPTURED_HEADSHOTS = new AtomicLong();
    private static final AtomicLong CAPTURED_EXTERNAL_GUNSHOTS = new AtomicLong();
    private static final AtomicLong SKIPPED_DUPLICATE_EXTERNAL_GUNSHOTS = new AtomicLong();
    /**
     * Shooter UUID to the level tick value of their last native GunFireEvent, read by
     * captureExternalGunshot to drop the same shot when it is reported a second time; entries stay
     * until forgetShooter or clearTransientState removes them.
     */
    private static final Map<UUID, Long> LAST_NATIVE_GUN_FIRE_TICK = new ConcurrentHashMap<>();
    /**
     * Reflective handles filled by the register and resolve methods; each handler dereferences its
     * own handles without a null check, so it must only be registered after those lookups have
     * succeeded.
     */
    private volatile Method getShooterMethod;
    private volatile Method getGunItemStackMethod;
    private volatile Method reloadGetEntityMethod;
    private volatile Method hitGetHurtEntityMethod;
    private volatile Method hitGetGunIdMethod;
    private volatile Method hitIsHeadShotMethod;
    private volatile Method hitGetAmountMethod;
    private volatile Method hitGetBaseAmountMethod;
    private volatile Method hitGetAttackerMethod;
    private volatile Method hitGetBulletMethod;
    private volatile Method killGetKilledEntityMethod;
    private volatile Method killGetGunIdMethod;
    private volatile Method killIsHeadShotMethod;
    private volatile Method fromLivingEntityMethod;
    private volatile Method getCachePropertyMethod;
    private volatile Method cacheGetMethod;
    private volatile Method pairLeftMethod;
    private volatile Method pairRightMethod;
    private volatile Method getIGunOrNullMethod;
    private volatile Method getGunIdMethod;
    private volatile Method getGunRpmMethod;
    private volatile Method getDataHolderMethod;
    private volatile Method modifyGunPropertyMethod;
    /**
     * Per-adapter success flags, set by the matching register or resolve step and combined into
     * status().
     */
    private volatile boolean eventAdapterRegistered;
    private volatile boolean reloadAdapterRegistered;
    private volatile boolean hitAdapterRegistered;
    private volatile boolean killAdapterRegistered;
    private volatile boolean suppressionApiAvailable;
    private volatile boolean timelessApiAvailable;
    /**
     * Details of the most recent resolved shot. Each field is volatile on its own, so a reader
     * running alongside a shot may see some fields from one shot and the rest from the next.
     */
    private volatile boolean lastShotSuppressed;
    private volatile double lastShotRadius;
    private volatile double lastRawSoundDistance;
    private volatile int lastShotRpm;
    private volatile String lastAcousticResolution = "none";
    private volatile String lastGunId = "none";
    private volatile String adapterStatus = "not-initialized";
    private volatile String suppressionStatus = "not-initialized";

    private TaczIntegration() {
    }

    public static TaczIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return "tacz";
    }

    @Override
    public String displayName() {
        return "TaCZ";
    }

    @Override
    public boolean required() {
        return true;
    }

    /**
     * Order matters: the API check and the listener registrations run first, then the suppression
     * lookups that resolveAcousticProfile relies on, then NPC weapon setup. Only the timeless API,
     * the fire and hit adapters and the NPC bridge are mandatory. A missing reload or kill hook,
     * or a missing silence-cache API, is only logged and shows in status().
     */
    @Override
    public void activate() {
        if (!loaded()) {
            throw new IllegalStateException(
                    "Zombie Apocalypse requires TaCZ (mod id: tacz)");
        }
        verifyApiSurface();
        registerGunFireAdapter();
        registerReloadAdapter();
        registerHitAdapter();
        registerKillAdapter();
        resolveSuppressionApi();
        TaczNpcWeaponBridge.initialize();
        // A failure in any mandatory piece aborts loading, and the status() string is included in
        // the message so the log shows exactly which pieces failed.
        if (!timelessApiAvailable || !eventAdapterRegistered
                || !hitAdapterRegistered || !TaczNpcWeaponBridge.bridge().ready()) {
            throw new IllegalStateException(
                    "TaCZ is loaded but the required 1.1.8 firearm/NPC "
                            + "integration surface is unavailable: " + status());
        }
    }

    /**
     * Loads the two classes without initialising them, purely to confirm they exist; catching
     * LinkageError as well as Exception covers classes that are present but cannot be linked.
     */
    private void verifyApiSurface() {
        try {
            Class.forName(TIMELESS_API, false, TaczIntegration.class.getClassLoader());
            Class.forName(GUN_OPERATOR, false, TaczIntegration.class.getClassLoader());
            timelessApiAvailable = true;
        } catch (Exception | LinkageError error) {
            timelessApiAvailable = false;
            ZombieApocalypseMod.LOGGER.error(
                    "TaCZ detected but the expected 1.1.8 API surface is incomplete",
                    error);
        }
    }

    /**
     * The accessor methods are resolved before the listener is added, so a missing method throws
     * before anything is registered and the adapter stays marked inactive.
     */
    private void registerGunFireAdapter() {
        try {
            Class<? extends Event> eventType = Class.forName(GUN_FIRE_EVENT, false,
                            TaczIntegration.class.getClassLoader()).asSubclass(Event.class);
            getShooterMethod = eventType.getMethod("getShooter");
            getGunItemStackMethod = eventType.getMethod("getGunItemStack");
            Consumer<Event> listener = this::handleGunFireEvent;
            // LOWEST priority runs this after other listeners, and the true argument asks Forge to
            // deliver cancelled events too, which is why handleGunFireEvent checks cancellation
            // itself.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    eventType, listener);
            eventAdapterRegistered = true;
            adapterStatus = "GunFireEvent-active";
            ZombieApocalypseMod.LOGGER.info("TaCZ GunFireEvent adapter registered; "
                    + "gunshots emit NoiseEvents");
        } catch (Exception | LinkageError error) {
            eventAdapterRegistered = false;
            adapterStatus = "adapter-error:" + error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.error(
                    "TaCZ detected but GunFireEvent adapter could not be registered", error);
        }
    }

    /**
     * Only getEntity is needed, because reloads are only counted and produce no noise or reaction.
     */
    private void registerReloadAdapter() {
        try {
            Class<? extends Event> type = Class.forName(GUN_RELOAD_EVENT, false,
                    TaczIntegration.class.getClassLoader()).asSubclass(Event.class);
            reloadGetEntityMethod = type.getMethod("getEntity");
            Consumer<Event> listener = this::handleReloadEvent;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    type, listener);
            reloadAdapterRegistered = true;
        } catch (Exception | LinkageError error) {
            reloadAdapterRegistered = false;
            ZombieApocalypseMod.LOGGER.warn(
                    "TaCZ GunReloadEvent hook could not be registered", error);
        }
    }

    /**
     * All seven accessors must resolve for the hit hook to register; a single missing one leaves
     * hitAdapterRegistered false, and activate() then refuses to start.
     */
    private void registerHitAdapter() {
        try {
            Class<? extends Event> type = Class.forName(GUN_HURT_POST_EVENT, false,
                    TaczIntegration.class.getClassLoader()).asSubclass(Event.class);
            hitGetHurtEntityMethod = type.getMethod("getHurtEntity");
            hitGetGunIdMethod = type.getMethod("getGunId");
            hitIsHeadShotMethod = type.getMethod("isHeadShot");
            hitGetAmountMethod = type.getMethod("getAmount");
            hitGetBaseAmountMethod = type.getMethod("getBaseAmount");
            hitGetAttackerMethod = type.getMethod("getAttacker");
            hitGetBulletMethod = type.getMethod("getBullet");
            Consumer<Event> listener = this::handleGunHitEvent;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    type, listener);
            hitAdapterRegistered = true;
        } catch (Exception | LinkageError error) {
            hitAdapterRegistered = false;
            ZombieApocalypseMod.LOGGER.warn(
                    "TaCZ EntityHurtByGunEvent.Post hook could not be registered",
                    error);
        }
    }

    /**
     * The kill hook is optional; when it fails, kills are simply not counted and lastGunId is not
     * updated from kills.
     */
    private void registerKillAdapter() {
        try {
            Class<? extends Event> type = Class.forName(GUN_KILL_EVENT, false,
                    TaczIntegration.class.getClassLoader()).asSubclass(Event.class);
            killGetKilledEntityMethod = type.getMethod("getKilledEntity");
            killGetGunIdMethod = type.getMethod("getGunId");
            killIsHeadShotMethod = type.getMethod("isHeadShot");
            Consumer<Event> listener = this::handleGunKillEvent;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    type, listener);
            killAdapterRegistered = true;
        } catch (Exception | LinkageError error) {
            killAdapterRegistered = false;
            ZombieApocalypseMod.LOGGER.warn(
                    "TaCZ EntityKillByGunEvent hook could not be registered",
                    error);
        }
    }

    /**
     * Resolves everything needed to read TaCZ's evaluated sound data: the operator lookup, its
     * attachment cache, the fastutil Pair accessors, gun identity and RPM, and the modifyProperty
     * call. Fields assigned before a failing lookup keep their values, so resolveGunId and
     * resolveGunRpm check their own handles for null rather than this flag.
     */
    private void resolveSuppressionApi() {
        try {
            Class<?> operator = Class.forName(GUN_OPERATOR, false,
                    TaczIntegration.class.getClassLoader());
            Class<?> cache = Class.forName(ATTACHMENT_CACHE, false,
                    TaczIntegration.class.getClassLoader());
            Class<?> pair = Class.forName(FASTUTIL_PAIR, false,
                    TaczIntegration.class.getClassLoader());
            Class<?> gun = Class.forName(I_GUN, false,
                    TaczIntegration.class.getClassLoader());
            Class<?> dataHolder = Class.forName(SHOOTER_DATA_HOLDER, false,
                    TaczIntegration.class.getClassLoader());
            // fromLivingEntity and getIGunOrNull are later invoked with a null receiver, so they
            // must be static methods on their declaring types.
            fromLivingEntityMethod = operator.getMethod("fromLivingEntity",
                    LivingEntity.class);
            getCachePropertyMethod = operator.getMethod("getCacheProperty");
            cacheGetMethod = cache.getMethod("getCache", String.class);
            pairLeftMethod = pair.getMethod("left");
            pairRightMethod = pair.getMethod("right");
            getIGunOrNullMethod = gun.getMethod("getIGunOrNull", ItemStack.class);
            getGunIdMethod = gun.getMethod("getGunId", ItemStack.class);
            getGunRpmMethod = gun.getMethod("getRPM", ItemStack.class);
            getDataHolderMethod = operator.getMethod("getDataHolder");
            // The exact parameter list must match modifyProperty: data holder, stack, shooter,
            // property key, value type and default value.
            modifyGunPropertyMethod = gun.getMethod("modifyProperty",
                    dataHolder, ItemStack.class, LivingEntity.class,
                    String.class, Class.class, Object.class);
            // Reaching this line means every lookup above succeeded; only then does
            // resolveAcousticProfile try the evaluated path.
            suppressionApiAvailable = true;
            suppressionStatus = "silence-cache-active";
        } catch (Exception | LinkageError error) {
            suppressionApiAvailable = false;
            suppressionStatus = "fallback-nbt:" + error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.warn(
                    "TaCZ silence cache API unavailable; using conservative NBT fallback",
                    error);
        }
    }

    /**
     * Native gunshot path: filters the event, resolves the acoustic profile, stores the last-shot
     * diagnostics, stamps the duplicate-guard tick, then records the signature and muzzle flash.
     * Only reflection failures are caught here, and they update adapterStatus.
     */
    private void handleGunFireEvent(Event event) {
        try {
            // The listener also receives cancelled events, so this check keeps a cancelled shot
            // from producing any noise or flash.
            if (event.isCancelable() && event.isCanceled()) {
                return;
            }
            Object shooter = getShooterMethod.invoke(event);
            if (!(shooter instanceof LivingEntity livingShooter)) {
                return;
            }
            // Only shots whose shooter is in a ServerLevel continue, so everything below runs on
            // the server.
            if (!(livingShooter.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            // Players for whom PlayerApocalypseRules.isHarmless holds produce no acoustic effect
            // and are not counted as captured shots.
            if (livingShooter instanceof ServerPlayer serverPlayer
                    && com.obvalor.zombieapocalypse.core.PlayerApocalypseRules.isHarmless(serverPlayer)) {
                return;
            }
            // Starts from the f_41583_ stack so the later lookups always get a non-null stack when
            // the event returns no ItemStack.
            ItemStack gunStack = ItemStack.f_41583_;
            Object gunValue = getGunItemStackMethod.invoke(event);
            if (gunValue instanceof ItemStack resolvedStack) {
                gunStack = resolvedStack;
            }
            // The profile decides both counters below: suppression is counted separately, and each
            // shot adds to exactly one of the evaluated or fallback tallies.
            TaczAcousticProfile profile = resolveAcousticProfile(livingShooter, gunStack);
            if (profile.suppressed()) {
                SUPPRESSED_GUNSHOTS.incrementAndGet();
            }
            if (profile.exactRange()) {
                EVALUATED_ACOUSTIC_SHOTS.incrementAndGet();
            } else {
                FALLBACK_ACOUSTIC_SHOTS.incrementAndGet();
            }
            lastShotSuppressed = profile.suppressed();
            lastShotRadius = profile.emittedRadius();
            lastRawSoundDistance = profile.rawSoundDistance();
            lastShotRpm = profile.roundsPerMinute();
            lastAcousticResolution = profile.resolution().name();
            lastGunId = profile.gunId();
            // Written before the effects run, so an external report of this shot arriving in this
            // tick or the next is recognised as a duplicate.
            LAST_NATIVE_GUN_FIRE_TICK.put(livingShooter.m_20148_(), level.m_46467_());
            recordAcousticShot(level, livingShooter, profile);
            TaczMuzzleFlashCompat.onGunshot(level, livingShooter, gunStack, profile);
            CAPTURED_GUNSHOTS.incrementAndGet();
        } catch (ReflectiveOperationException error) {
            adapterStatus = "event-read-error:" + error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.warn("Could not read a TaCZ GunFireEvent", error);
        }
    }

    /**
     * Entry point for gunshots observed outside TaCZ's own fire event. It applies the same
     * harmless-player filter, drops shots the native event already reported, and otherwise runs
     * the same profile, signature and muzzle-flash steps, also forwarding the shot to
     * GunfireOverhaulIntegration. Returns true only when the shot was recorded. A null gunStack is
     * replaced with the f_41583_ stack at each use.
     */
    public boolean captureExternalGunshot(LivingEntity shooter, ItemStack gunStack) {
        if (shooter == null || !(shooter.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (shooter instanceof ServerPlayer serverPlayer
                && PlayerApocalypseRules.isHarmless(serverPlayer)) {
            return false;
        }
        // Skip shots the native GunFireEvent already reported in the same or previous tick
        Long nativeTick = LAST_NATIVE_GUN_FIRE_TICK.get(shooter.m_20148_());
        if (nativeTick != null) {
            long age = level.m_46467_() - nativeTick;
            // Example: a native shot stamped at tick 1000 suppresses external reports at ticks
            // 1000 and 1001 but not at 1002; a negative age, such as after the tick counter moves
            // back, also lets the shot through.
            if (age >= 0L && age <= 1L) {
                SKIPPED_DUPLICATE_EXTERNAL_GUNSHOTS.incrementAndGet();
                return false;
            }
        }
        // The external path does not write LAST_NATIVE_GUN_FIRE_TICK, so two external reports in a
        // row are never treated as duplicates of each other.
        TaczAcousticProfile profile = resolveAcousticProfile(
                shooter, gunStack == null ? ItemStack.f_41583_ : gunStack);
        if (profile.suppressed()) SUPPRESSED_GUNSHOTS.incrementAndGet();
        if (profile.exactRange()) EVALUATED_ACOUSTIC_SHOTS.incrementAndGet();
        else FALLBACK_ACOUSTIC_SHOTS.incrementAndGet();

        lastShotSuppressed = profile.suppressed();
        lastShotRadius = profile.emittedRadius();
        lastRawSoundDistance = profile.rawSoundDistance();
        lastShotRpm = profile.roundsPerMinute();
        lastAcousticResolution = profile.resolution().name();
        lastGunId = profile.gunId();

        recordAcousticShot(level, shooter, profile);
        TaczMuzzleFlashCompat.onGunshot(level, shooter, gunStack == null
                ? ItemStack.f_41583_ : gunStack, profile);
        // Only the external path forwards here; native TaCZ shots are not forwarded to
        // GunfireOverhaulIntegration.
        GunfireOverhaulIntegration.bridge().forwardExternalGunshot(shooter, gunStack == null
                ? ItemStack.f_41583_ : gunStack);
        CAPTURED_GUNSHOTS.incrementAndGet();
        CAPTURED_EXTERNAL_GUNSHOTS.incrementAndGet();
        return true;
    }

    /**
     * Repeats the harmless-player check so that any caller of this helper, not only the two
     * gunshot paths, leaves no combat signature for such players.
     */
    private static void recordAcousticShot(ServerLevel level, LivingEntity shooter,
                                           TaczAcousticProfile profile) {
        if (shooter instanceof ServerPlayer serverPlayer
                && PlayerApocalypseRules.isHarmless(serverPlayer)) {
            return;
        }
        CombatSignatureManager.recordShot(level, shooter, profile);
    }

    /**
     * Counts reloads by living entities when the m_5776_ check on their level is false; the event
     * yields nothing else and failures are logged only at debug level.
     */
    private void handleReloadEvent(Event event) {
        try {
            Object entity = reloadGetEntityMethod.invoke(event);
            if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
                CAPTURED_RELOADS.incrementAndGet();
            }
        } catch (ReflectiveOperationException error) {
            ZombieApocalypseMod.LOGGER.debug("Could not read a TaCZ GunReloadEvent", error);
        }
    }

    /**
     * Counts every gun hit whose m_5776_ check is false, but builds a ballistic reaction only when
     * the target is an AbstractInfected in a ServerLevel. Direction comes from the bullet's
     * motion, or from the attacker's position when that motion is too short, and the horde
     * managers are told about the attacker.
     */
    private void handleGunHitEvent(Event event) {
        try {
            Object targetObject = hitGetHurtEntityMethod.invoke(event);
            if (!(targetObject instanceof Entity target) || target.m_9236_().m_5776_()) {
                return;
            }
            // Starts from the id of the most recent shot and replaces it only when the event
            // carries a ResourceLocation; a valid id also becomes the new lastGunId.
            String gunId = lastGunId;
            Object gunIdObject = hitGetGunIdMethod.invoke(event);
            if (gunIdObject instanceof ResourceLocation resourceLocation) {
                gunId = resourceLocation.toString();
                lastGunId = gunId;
            }
            // Boolean.TRUE.equals treats a null or non-Boolean result as no headshot.
            boolean headshot = Boolean.TRUE.equals(hitIsHeadShotMethod.invoke(event));
            if (headshot) CAPTURED_HEADSHOTS.incrementAndGet();
            // Non-infected targets skip the reaction but are still counted as hits below.
            if (target instanceof AbstractInfected zombie
                    && target.m_9236_() instanceof ServerLevel serverLevel) {
                float amount = numberAsFloat(hitGetAmountMethod.invoke(event));
                float baseAmount = numberAsFloat(hitGetBaseAmountMethod.invoke(event));
                Entity bulletEntity = null;
                Object bullet = hitGetBulletMethod.invoke(event);
                if (bullet instanceof Entity resolvedBullet) bulletEntity = resolvedBullet;
                LivingEntity attacker = null;
                Object attackerObject = hitGetAttackerMethod.invoke(event);
                if (attackerObject instanceof LivingEntity livingAttacker) {
                    attacker = livingAttacker;
                }
                // Direction starts as the f_82478_ vector and speed as zero; a motion whose
                // m_82556_ value does not exceed 1.0e-6 keeps that direction, and the attacker
                // fallback below then applies.
                Vec3 direction = Vec3.f_82478_;
                double speed = 0.0D;
                if (bulletEntity != null) {
                    Vec3 motion = bulletEntity.m_20184_();
                    speed = motion.m_82553_();
                    if (motion.m_82556_() > 1.0e-6D) direction = motion.m_82541_();
                }
                // Without bullet motion, fall back to the attacker-to-target direction
                if (direction.m_82556_() <= 1.0e-6D && attacker != null) {
                    // Vector from the attacker's position to the zombie's, so the reaction pushes
                    // away from the shooter; a zero-length result leaves the direction unchanged.
                    Vec3 attackerDirection = zombie.m_20182_().m_82546_(attacker.m_20182_());
                    if (attackerDirection.m_82556_() > 1.0e-6D) {
                        direction = attackerDirection.m_82541_();
                    }
                }
                // Harmless players trigger neither horde contact nor combat memory. Non-player
                // attackers record horde contact only, and a hit with no attacker records neither.
                if (attacker instanceof ServerPlayer serverAttacker) {
                    if (!PlayerApocalypseRules.isHarmless(serverAttacker)) {
                        RoamingHordeManager.recordHordeContact(
                                serverLevel, zombie, serverAttacker.m_20183_());
                        com.obvalor.zombieapocalypse.combat.memory
                                .HordeCombatMemoryManager.recordRangedHit(
                                        serverLevel, zombie,
                                        serverAttacker.m_20183_(),
                                        amount, headshot);
                    }
                } else if (attacker != null) {
                    RoamingHordeManager.recordHordeContact(serverLevel, zombie, attacker.m_20183_());
                }
                // A per-gun override scales how strongly the zombie reacts; with no override for
                // this gun id the multiplier stays at 1.0.
                com.obvalor.zombieapocalypse.integration.override.CombatOverrideProfile
                        .ChannelOverride firearmOverride =
                        com.obvalor.zombieapocalypse.integration.override.CombatOverrideManager
                                .firearm(gunId);
                double reactionMultiplier = firearmOverride == null
                        ? 1.0D : firearmOverride.reactionMultiplier();
                BallisticReactionManager.apply(zombie, new BallisticImpact(
                        gunId, amount, baseAmount, headshot, direction,
                        speed, reactionMultiplier));
            }
            // Counted for every hit that passed the level check, whether or not a reaction was
            // applied.
            CAPTURED_GUN_HITS.incrementAndGet();
        } catch (ReflectiveOperationException error) {
            ZombieApocalypseMod.LOGGER.debug("Could not read a TaCZ gun-hit event", error);
        }
    }

    /**
     * Null or non-numeric event values become 0, so a missing damage amount reaches
     * BallisticImpact as 0.
     */
    private static float numberAsFloat(Object value) {
        return value instanceof Number number ? number.floatValue() : 0.0F;
    }

    /**
     * Counts kills and refreshes lastGunId from the event. The headshot value is read but not used
     * here; only the kill counter changes.
     */
    private void handleGunKillEvent(Event event) {
        try {
            Object target = killGetKilledEntityMethod.invoke(event);
            if (!(target instanceof LivingEntity living) || living.m_9236_().m_5776_()) {
                return;
            }
            Object gunId = killGetGunIdMethod.invoke(event);
            if (gunId instanceof ResourceLocation resourceLocation) {
                lastGunId = resourceLocation.toString();
            }
            killIsHeadShotMethod.invoke(event);
            CAPTURED_GUN_KILLS.incrementAndGet();
        } catch (ReflectiveOperationException error) {
            ZombieApocalypseMod.LOGGER.debug("Could not read a TaCZ gun-kill event", error);
        }
    }

    /**
     * Builds the shot's acoustic profile. When config enables evaluated acoustics and the
     * silence-cache API resolved, it reads TaCZ's cached silence pair (distance, suppressed) and
     * the cached RPM, lets the gun's modifyProperty script adjust sound_distance, then scales and
     * clamps the radius. Any failure, or a missing cache, pair or numeric distance, drops to the
     * config and NBT based fallback. Both paths then apply the per-gun override.
     */
    private TaczAcousticProfile resolveAcousticProfile(LivingEntity shooter, ItemStack gunStack) {
        String gunId = resolveGunId(gunStack);
        int rpm = resolveGunRpm(gunStack);
        float intensity = ApocalypseConfig.VALUES.taczGunshotIntensity.get().floatValue();
        if (ApocalypseConfig.VALUES.taczUseEvaluatedAcoustics.get() && suppressionApiAvailable) {
            try {
                // Static call, hence the null receiver; the operator it returns is reused below
                // both for the cache and for the data holder.
                Object operator = fromLivingEntityMethod.invoke(null, shooter);
                Object cache = getCachePropertyMethod.invoke(operator);
                if (cache != null) {
                    Object silencePair = cacheGetMethod.invoke(cache, "silence");
                    if (silencePair != null) {
                        Object left = pairLeftMethod.invoke(silencePair);
                        Object right = pairRightMethod.invoke(silencePair);
                        if (left instanceof Number distance) {
                            // Negative cached distances become 0; the cached RPM, when numeric,
                            // likewise replaces the item-based value and is floored at 0.
                            int evaluatedDistance = Math.max(0, distance.intValue());
                            Object cachedRpm = cacheGetMethod.invoke(cache, "rpm");
                            if (cachedRpm instanceof Number rpmNumber) {
                                rpm = Math.max(0, rpmNumber.intValue());
                            }
                            // A failing script call is contained here: it only changes
                            // suppressionStatus, and the cache distance is kept unchanged, so the
                            // shot still resolves as EVALUATED_CACHE.
                            try {
                                Object gun = getIGunOrNullMethod.invoke(null, gunStack);
                                if (gun != null && getDataHolderMethod != null
                                        && modifyGunPropertyMethod != null) {
                                    Object dataHolder = getDataHolderMethod.invoke(operator);
                                    // Passes the cache distance as the default, so a script that
                                    // returns nothing numeric leaves it unchanged; a numeric
                                    // result replaces it, floored at 0.
                                    Object scripted = modifyGunPropertyMethod.invoke(gun,
                                            dataHolder, gunStack, shooter, "sound_distance",
                                            Integer.class, evaluatedDistance);
                                    if (scripted instanceof Number scriptedDistance) {
                                        evaluatedDistance = Math.max(0, scriptedDistance.intValue());
                                    }
                                }
                                suppressionStatus = "evaluated-cache+script-active";
                            } catch (ReflectiveOperationException | LinkageError
                                    | RuntimeException scriptError) {
                                suppressionStatus = "evaluated-cache-script-fallback:"
                                        + scriptError.getClass().getSimpleName();
                            }
                            double rawDistance = evaluatedDistance;
                            // Only a Boolean true in the pair's right side marks the shot
                            // suppressed; the evaluated path does not apply the suppressed
                            // intensity or radius multipliers from the fallback path.
                            boolean suppressed = Boolean.TRUE.equals(right);
                            // Example: a distance of 64 with a range multiplier of 1.5 gives 96,
                            // which is then held between the configured minimum and maximum
                            // radius.
                            double radius = rawDistance
                                    * ApocalypseConfig.VALUES.taczEvaluatedRangeMultiplier.get();
                            radius = Math.max(ApocalypseConfig.VALUES.taczEvaluatedMinRadius.get(),
                                    Math.min(ApocalypseConfig.VALUES.taczEvaluatedMaxRadius.get(), radius));
                            com.obvalor.zombieapocalypse.integration.override
                                    .CombatOverrideProfile.ChannelOverride firearmOverride =
                                    com.obvalor.zombieapocalypse.integration.override
                                            .CombatOverrideManager.firearm(gunId);
                            // Without an override, the radius stays within the configured min and
                            // max; with one, it is scaled by the acoustic multiplier and then held
                            // to 1 to 512 instead.
                            double strategicMultiplier = 1.0D;
                            if (firearmOverride != null) {
                                radius *= firearmOverride.acousticMultiplier();
                                strategicMultiplier = firearmOverride.strategicMultiplier();
                                radius = Math.max(1.0D, Math.min(512.0D, radius));
                            }
                            return new TaczAcousticProfile(gunId, rawDistance, radius,
                                    intensity, suppressed, rpm, strategicMultiplier,
                                    TaczAcousticProfile.Resolution.EVALUATED_CACHE);
                        }
                    }
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
                // Failures on the evaluated path only record their type in suppressionStatus;
                // execution continues to the fallback below.
                suppressionStatus = "evaluated-read-fallback:" + error.getClass().getSimpleName();
            }
        }

        // Fallback: suppression is guessed from the item's NBT text, and the base radius comes
        // from config.
        boolean suppressed = nbtLooksSuppressed(gunStack);
        double rawDistance = ApocalypseConfig.VALUES.taczGunshotRadius.get();
        double radius = rawDistance;
        // Example: a configured radius of 200 and a suppressed radius multiplier of 0.25 give 50;
        // intensity is scaled by its own multiplier the same way.
        if (suppressed) {
            intensity *= ApocalypseConfig.VALUES.taczSuppressedIntensityMultiplier.get().floatValue();
            radius *= ApocalypseConfig.VALUES.taczSuppressedRadiusMultiplier.get();
        }
        // Clamped before and after the override, so an override multiplier of 12 on a radius of 50
        // yields 600 and is cut back to 512.
        radius = Math.max(1.0D, Math.min(512.0D, radius));
        com.obvalor.zombieapocalypse.integration.override
                .CombatOverrideProfile.ChannelOverride firearmOverride =
                com.obvalor.zombieapocalypse.integration.override
                        .CombatOverrideManager.firearm(gunId);
        double strategicMultiplier = 1.0D;
        if (firearmOverride != null) {
            radius *= firearmOverride.acousticMultiplier();
            strategicMultiplier = firearmOverride.strategicMultiplier();
            radius = Math.max(1.0D, Math.min(512.0D, radius));
        }
        return new TaczAcousticProfile(gunId, rawDistance, radius, intensity,
                suppressed, rpm, strategicMultiplier,
                TaczAcousticProfile.Resolution.LEGACY_FALLBACK);
    }

    /**
     * Returns the gun's ResourceLocation as text, or "unknown" for an empty or null stack, a
     * non-gun item, missing handles, a non-ResourceLocation result or any thrown error; "unknown"
     * is also the key passed to override lookups.
     */
    private String resolveGunId(ItemStack gunStack) {
        if (gunStack == null || gunStack.m_41619_()
                || getIGunOrNullMethod == null || getGunIdMethod == null) {
            return "unknown";
        }
        try {
            Object gun = getIGunOrNullMethod.invoke(null, gunStack);
            if (gun == null) return "unknown";
            Object identifier = getGunIdMethod.invoke(gun, gunStack);
            return identifier instanceof ResourceLocation resourceLocation
                    ? resourceLocation.toString() : "unknown";
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            return "unknown";
        }
    }

    /**
     * Returns the item's RPM floored at 0, and 0 in every case where it cannot be read; the
     * evaluated path may later replace it with the cached RPM.
     */
    private int resolveGunRpm(ItemStack gunStack) {
        if (gunStack == null || gunStack.m_41619_()
                || getIGunOrNullMethod == null || getGunRpmMethod == null) {
            return 0;
        }
        try {
            Object gun = getIGunOrNullMethod.invoke(null, gunStack);
            if (gun == null) return 0;
            Object value = getGunRpmMethod.invoke(gun, gunStack);
            return value instanceof Number number ? Math.max(0, number.intValue()) : 0;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            return 0;
        }
    }

    /**
     * Treats a stack as suppressed when its whole tag, printed and lowercased, contains one of
     * three words anywhere, in any key or value. Empty stacks and stacks with no or empty tags
     * never count as suppressed.
     */
    private static boolean nbtLooksSuppressed(ItemStack gunStack) {
        if (gunStack == null || gunStack.m_41619_()) {
            return false;
        }
        CompoundTag tag = gunStack.m_41783_();
        if (tag == null || tag.m_128456_()) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing independent of the server's language settings.
        String nbt = tag.toString().toLowerCase(Locale.ROOT);
        return nbt.contains("silencer") || nbt.contains("suppressor") || nbt.contains("silenciador");
    }

    /**
     * One-line health summary, also embedded in activate()'s failure message; the suppressor field
     * reads "fallback" rather than "missing" because that path still works without the API.
     */
    @Override
    public String status() {
        if (!loaded()) return "not-installed";
        return String.format(Locale.ROOT,
                "api=%s fire=%s reload=%s hit=%s kill=%s suppressor=%s npcWeapons=%s",
                timelessApiAvailable ? "ok" : "missing",
                eventAdapterRegistered ? "ok" : "missing",
                reloadAdapterRegistered ? "ok" : "missing",
                hitAdapterRegistered ? "ok" : "missing",
                killAdapterRegistered ? "ok" : "missing",
                suppressionApiAvailable ? "ok" : "fallback",
                TaczNpcWeaponBridge.bridge().status());
    }

    /**
     * Exposes the gunshot noise sink to other integrations that report shots through
     * NoiseIntegrationBridge.
     */
    public static NoiseIntegrationBridge gunshotBridge() {
        return GUNSHOT_BRIDGE;
    }

    /**
     * Emits a gunshot noise straight through the bridge; unlike captureExternalGunshot it skips
     * the duplicate check, acoustic profile, counters and signature.
     */
    public static void reportGunshot(ServerLevel level, BlockPos position,
                                     float intensity, double radius,
                                     UUID shooter) {
        GUNSHOT_BRIDGE.emitExternalNoise(level, position, intensity, radius, shooter);
    }

    public static boolean eventAdapterRegistered() {
        return INSTANCE.eventAdapterRegistered;
    }

    /**
     * Drops one shooter's duplicate-guard entry; a null id is ignored, and afterwards that
     * shooter's next external report is never treated as a duplicate.
     */
    public static void forgetShooter(UUID shooterId) {
        if (shooterId != null) {
            LAST_NATIVE_GUN_FIRE_TICK.remove(shooterId);
        }
    }

    /**
     * Empties the duplicate-guard map only; counters and the last-shot fields keep their values.
     */
    public static void clearTransientState() {
        LAST_NATIVE_GUN_FIRE_TICK.clear();
    }

    public static long capturedGunshots() {
        return CAPTURED_GUNSHOTS.get();
    }

    public static long suppressedGunshots() {
        return SUPPRESSED_GUNSHOTS.get();
    }

    public static long evaluatedAcousticShots() {
        return EVALUATED_ACOUSTIC_SHOTS.get();
    }

    public static long fallbackAcousticShots() {
        return FALLBACK_ACOUSTIC_SHOTS.get();
    }

    public static long capturedReloads() {
        return CAPTURED_RELOADS.get();
    }

    public static long capturedGunHits() {
        return CAPTURED_GUN_HITS.get();
    }

    public static long capturedGunKills() {
        return CAPTURED_GUN_KILLS.get();
    }

    public static long capturedHeadshots() {
        return CAPTURED_HEADSHOTS.get();
    }

    public static long capturedExternalGunshots() {
        return CAPTURED_EXTERNAL_GUNSHOTS.get();
    }

    public static long skippedDuplicateExternalGunshots() {
        return SKIPPED_DUPLICATE_EXTERNAL_GUNSHOTS.get();
    }

    /**
     * The last-shot getters read fields written by the latest native or external gunshot; their
     * starting values are false, 0 and "none" until the first shot.
     */
    public static boolean lastShotSuppressed() {
        return INSTANCE.lastShotSuppressed;
    }

    public static double lastShotRadius() {
        return INSTANCE.lastShotRadius;
    }

    public static double lastRawSoundDistance() {
        return INSTANCE.lastRawSoundDistance;
    }

    public static int lastShotRpm() {
        return INSTANCE.lastShotRpm;
    }

    public static String lastAcousticResolution() {
        return INSTANCE.lastAcousticResolution;
    }

    public static String lastGunId() {
        return INSTANCE.lastGunId;
    }

    public static String adapterStatus() {
        return INSTANCE.adapterStatus;
    }

    public static String suppressionStatus() {
        return INSTANCE.suppressionStatus;
    }
}
