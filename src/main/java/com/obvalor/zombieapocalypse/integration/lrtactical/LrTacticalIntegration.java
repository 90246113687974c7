/*
 * Connects an optional tactical-equipment mod to this mod's noise, wound and infection systems
 * without a compile-time dependency: every foreign class and method is looked up by name and
 * called through reflection. activate probes the foreign API, registers a Forge listener for
 * consumable use, and registers the grenade, incendiary-cloud and shield-block listeners only when
 * their part of the probe succeeded; it then records the outcome in bridgeStatus. Melee hits
 * arrive through the public handleMeleeHit call and are turned into a profile of acoustic radius,
 * intensity and strategic weight, which is emitted as local and strategic noise, as are blasts,
 * burning clouds and shield blocks. Consumables are mapped onto wound and infection treatments.
 * Shared state is one instance holding the resolved reflective handles, last-seen values and two
 * runtime guards, plus static counters that the summary methods format for display.
 */
package com.obvalor.zombieapocalypse.integration.lrtactical;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;
import com.obvalor.zombieapocalypse.integration.IntegrationRuntimeGuard;
import com.obvalor.zombieapocalypse.integration.ModIntegration;
import com.obvalor.zombieapocalypse.integration.override.CombatOverrideManager;
import com.obvalor.zombieapocalypse.integration.override.CombatOverrideProfile;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Singleton reached through bridge(); the private constructor keeps every reflective handle,
 * listener binding and last-seen value in one shared object.
 */
public final class LrTacticalIntegration implements ModIntegration {

    private static final LrTacticalIntegration INSTANCE = new LrTacticalIntegration();

    /**
     * Fully qualified names of the foreign classes, resolved in verifyApiSurface,
     * verifyMeleeApiSurface and registerConsumableHook; a rename on the other side makes the
     * matching probe fail and leaves that feature off instead of crashing.
     */
    private static final String API_CLASS = "me.xjqsh.lrtactical.api.LrTacticalAPI";

    private static final String THROWABLE_API = "me.xjqsh.lrtactical.api.item.IThrowable";

    private static final String CONSUMABLE_API = "me.xjqsh.lrtactical.api.item.IConsumable";

    private static final String MELEE_API = "me.xjqsh.lrtactical.api.item.IMeleeWeapon";

    private static final String CONSUMABLE_USE_EVENT =
            "me.xjqsh.lrtactical.api.event.ConsumableUseEvent";

    private static final String THROWABLE_ENTITY =
            "me.xjqsh.lrtactical.entity.ThrowableItemEntity";

    private static final String GRENADE_ENTITY =
            "me.xjqsh.lrtactical.entity.GrenadeEntity";

    private static final String EFFECT_CLOUD_GRENADE_ENTITY =
            "me.xjqsh.lrtactical.entity.EffectCloudGrenadeEntity";

    private static final String SMOKE_GRENADE_ENTITY =
            "me.xjqsh.lrtactical.entity.SmokeGrenadeEntity";

    private static final String STUN_GRENADE_ENTITY =
            "me.xjqsh.lrtactical.entity.StunGrenadeEntity";

    /**
     * The '$' form is the binary name Class.forName needs for a nested class.
     */
    private static final String CLOUD_DATA =
            "me.xjqsh.lrtactical.item.throwable.area.EffectCloudThrowableData$CloudData";

    private static final String MELEE_INDEX =
            "me.xjqsh.lrtactical.item.index.MeleeWeaponIndex";

    private static final String MELEE_DATA =
            "me.xjqsh.lrtactical.item.melee.MeleeWeaponData";

    private static final String ATTRIBUTE_DATA =
            "me.xjqsh.lrtactical.item.melee.AttributeData";

    private static final String ATTRIBUTE_INFO =
            "me.xjqsh.lrtactical.item.melee.AttributeData$AttributeInfo";

    private static final String FLASH_SHIELD_ITEM =
            "me.xjqsh.lrtactical.item.FlashShieldItem";

    /**
     * Static diagnostic counters; they only ever increase and clearTransientState does not reset
     * them, so they count from class load.
     */
    private static final AtomicLong CONSUMABLE_EVENTS = new AtomicLong();

    private static final AtomicLong EXPLOSIVE_EVENTS = new AtomicLong();

    private static final AtomicLong HEAVY_EXPLOSIVE_EVENTS = new AtomicLong();

    private static final AtomicLong INCENDIARY_EVENTS = new AtomicLong();

    private static final AtomicLong CUSTOM_THROWABLE_IDS = new AtomicLong();

    private static final AtomicLong MELEE_HITS = new AtomicLong();

    private static final AtomicLong MELEE_NOISE_EVENTS = new AtomicLong();

    private static final AtomicLong MELEE_DEDUPLICATED_HITS = new AtomicLong();

    private static final AtomicLong SHIELD_BLOCK_EVENTS = new AtomicLong();

    private static final AtomicLong MEDICAL_MAPPED_EVENTS = new AtomicLong();

    private static final AtomicLong MEDICAL_BLEED_TREATMENTS = new AtomicLong();

    private static final AtomicLong MEDICAL_ANTIBIOTIC_SUPPORT = new AtomicLong();

    private static final AtomicLong MEDICAL_SYMPTOM_RELIEF = new AtomicLong();

    private static final AtomicLong MEDICAL_BLOOD_STABILIZATIONS = new AtomicLong();

    private static final AtomicLong MEDICAL_STATE_RESYNCS = new AtomicLong();

    /**
     * Explosions this bridge has turned into noise, or deliberately left silent for harmless
     * owners; ownsExplosion removes entries, and the weak keys let explosions that are never
     * queried be collected rather than pile up.
     */
    private final Set<Explosion> handledExplosions =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Last emitting melee swing per player, used to drop repeat hits with the same weapon inside
     * the dedup window; entries leave through clearTransientMeleeState or clearTransientState.
     */
    private final Map<UUID, MeleeStamp> recentMeleeSwings = new HashMap<>();

    /**
     * The reflective handles below stay null until the matching verify or register method fills
     * them; callers either check an availability or registration flag first or catch the failure.
     */
    private volatile Method getUserMethod;

    private volatile Method getConsumableIdMethod;

    private volatile Class<?> throwableEntityClass;

    private volatile Class<?> grenadeEntityClass;

    private volatile Class<?> effectCloudGrenadeEntityClass;

    private volatile Class<?> smokeGrenadeEntityClass;

    private volatile Class<?> stunGrenadeEntityClass;

    private volatile Method throwableEntityGetItemMethod;

    private volatile Method throwableOfMethod;

    private volatile Method throwableGetIdMethod;

    private volatile Method grenadeGetRadiusMethod;

    private volatile Method grenadeGetDamageMethod;

    private volatile Method grenadeDestroyBlocksMethod;

    private volatile Method effectCloudGetDataMethod;

    private volatile Method cloudRadiusMethod;

    private volatile Method cloudIgniteMethod;

    private volatile Method cloudDurationMethod;

    private volatile Method meleeOfMethod;

    private volatile Method meleeGetIdMethod;

    private volatile Method meleeGetIndexMethod;

    private volatile Method meleeIndexGetDataMethod;

    private volatile Method meleeDataGetRawAttributesMethod;

    private volatile Method attributeDataGetAttributesMethod;

    private volatile Method attributeInfoIdMethod;

    private volatile Method attributeInfoAmountMethod;

    private volatile Class<?> flashShieldItemClass;

    /**
     * Probe results; registerExplosiveHooks and registerTacticalHooks read apiAvailable and
     * meleeApiAvailable, so verifyApiSurface must run before them.
     */
    private volatile boolean apiAvailable;

    private volatile boolean meleeApiAvailable;

    private volatile boolean consumableEventRegistered;

    private volatile boolean explosiveHooksRegistered;

    private volatile boolean tacticalHooksRegistered;

    /**
     * Separate guards for melee and explosive work, so repeated runtime failures in one area stop
     * only that area through allow() while the other keeps running.
     */
    private final IntegrationRuntimeGuard meleeRuntimeGuard =
            new IntegrationRuntimeGuard("lrtactical-melee", 3);

    private final IntegrationRuntimeGuard explosiveRuntimeGuard =
            new IntegrationRuntimeGuard("lrtactical-explosive", 3);

    /**
     * Text returned by status(); activate writes the probe summary, and later runtime failures
     * overwrite it with the class name of the last error.
     */
    private volatile String bridgeStatus = "not-initialized";

    private volatile String lastConsumable = "none";

    private volatile String lastUser = "none";

    private volatile String lastExplosiveId = "none";

    private volatile String lastExplosiveKind = "none";

    /**
     * These last-seen values are written by rememberExplosive, rememberMelee and the consumable
     * path and are only read by the getters and summaries; each holds the most recent event of its
     * kind.
     */
    private volatile double lastBlastRadius;

    private volatile double lastBlastDamage;

    private volatile double lastAcousticRadius;

    private volatile double lastStrategicWeight;

    private volatile String lastMeleeId = "none";

    private volatile String lastMeleeClass = "none";

    private volatile double lastMeleeDamage;

    private volatile double lastMeleeConfiguredDamage;

    private volatile double lastMeleeRadius;

    private volatile double lastMeleeWeight;

    private volatile String lastMedicalAction = "none";

    private volatile int lastMedicalBleedingBefore;

    private volatile int lastMedicalBleedingAfter;

    private LrTacticalIntegration() {
    }

    /**
     * Shared instance; every Forge listener that activate registers is bound to this object.
     */
    public static LrTacticalIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return "lrtactical";
    }

    @Override
    public String displayName() {
        return "LRTactical";
    }

    @Override
    public boolean required() {
        return false;
    }

    @Override
    public void activate() {
        // When the mod is absent nothing is loaded by name, so no foreign class is ever touched.
        if (!loaded()) {
            bridgeStatus = "not-installed";
            return;
        }

        // Order matters: verifyApiSurface sets the flags the explosive and tactical registrations
        // check, while the consumable hook is tried on its own regardless of the probe.
        verifyApiSurface();
        registerConsumableHook();
        registerExplosiveHooks();
        registerTacticalHooks();

        // Example: if only the melee probe failed, the tactical hooks are skipped and the status
        // reads partial:api-ok,consumable-hook-ok,explosive-hooks-ok,tactical-hooks-missing.
        bridgeStatus = apiAvailable && consumableEventRegistered
                && explosiveHooksRegistered && tacticalHooksRegistered
                ? "api-active,consumable-hook-active,explosive-hooks-active,tactical-hooks-active"
                : "partial:"
                        + (apiAvailable ? "api-ok" : "api-missing") + ","
                        + (consumableEventRegistered
                                ? "consumable-hook-ok" : "consumable-hook-missing") + ","
                        + (explosiveHooksRegistered
                                ? "explosive-hooks-ok" : "explosive-hooks-missing") + ","
                        + (tacticalHooksRegistered
                                ? "tactical-hooks-ok" : "tactical-hooks-missing");
    }

    /**
     * Every lookup in the try block must succeed for apiAvailable to become true; the first
     * missing class or method jumps to the catch, leaving handles assigned so far in place but the
     * flag false. The melee probe runs afterwards either way, so a missing base surface does not
     * disable melee.
     */
    private void verifyApiSurface() {
        try {
            // Passing false for initialize loads the class to prove it exists without running its
            // static initializers.
            Class.forName(API_CLASS, false, getClass().getClassLoader());

            Class<?> throwableApiClass = Class.forName(
                    THROWABLE_API,
                    false,
                    getClass().getClassLoader()
            );

            Class.forName(
                    CONSUMABLE_API,
                    false,
                    getClass().getClassLoader()
            );

            throwableEntityClass = Class.forName(
                    THROWABLE_ENTITY,
                    false,
                    getClass().getClassLoader()
            );

            grenadeEntityClass = Class.forName(
                    GRENADE_ENTITY,
                    false,
                    getClass().getClassLoader()
            );

            effectCloudGrenadeEntityClass = Class.forName(
                    EFFECT_CLOUD_GRENADE_ENTITY,
                    false,
                    getClass().getClassLoader()
            );

            smokeGrenadeEntityClass = Class.forName(
                    SMOKE_GRENADE_ENTITY,
                    false,
                    getClass().getClassLoader()
            );

            stunGrenadeEntityClass = Class.forName(
                    STUN_GRENADE_ENTITY,
                    false,
                    getClass().getClassLoader()
            );

            Class<?> cloudDataClass = Class.forName(
                    CLOUD_DATA,
                    false,
                    getClass().getClassLoader()
            );

            // Handles are looked up by public name and exact parameter types: of and getId take an
            // ItemStack, while the entity and cloud getters take no arguments.
            throwableEntityGetItemMethod = throwableEntityClass.getMethod("getItem");

            throwableOfMethod = throwableApiClass.getMethod("of", ItemStack.class);

            throwableGetIdMethod = throwableApiClass.getMethod("getId", ItemStack.class);

            grenadeGetRadiusMethod = grenadeEntityClass.getMethod("getRadius");

            grenadeGetDamageMethod = grenadeEntityClass.getMethod("getDamage");

            grenadeDestroyBlocksMethod = grenadeEntityClass.getMethod("isDestroyBlocks");

            effectCloudGetDataMethod = effectCloudGrenadeEntityClass.getMethod("getCloudData");

            cloudRadiusMethod = cloudDataClass.getMethod("getRadius");

            cloudIgniteMethod = cloudDataClass.getMethod("isIgnite");

            cloudDurationMethod = cloudDataClass.getMethod("getDuration");

            apiAvailable = true;
        } catch (Exception | LinkageError error) {
            apiAvailable = false;

            ZombieApocalypseMod.LOGGER.warn(
                    "LRTactical detected, but expected 0.4.x base API surface is incomplete",
                    error
            );
        }

        verifyMeleeApiSurface();
    }

    /**
     * Resolves the chain readConfiguredMeleeDamage walks (weapon lookup, its index, the index
     * data, raw attribute data, the attribute list and each entry's id and amount) plus the flash
     * shield item class. A failure here turns off melee and shield-block handling only.
     */
    private void verifyMeleeApiSurface() {
        try {
            Class<?> meleeApiClass = Class.forName(
                    MELEE_API,
                    false,
                    getClass().getClassLoader()
            );

            Class<?> meleeIndexClass = Class.forName(
                    MELEE_INDEX,
                    false,
                    getClass().getClassLoader()
            );

            Class<?> meleeDataClass = Class.forName(
                    MELEE_DATA,
                    false,
                    getClass().getClassLoader()
            );

            Class<?> attributeDataClass = Class.forName(
                    ATTRIBUTE_DATA,
                    false,
                    getClass().getClassLoader()
            );

            Class<?> attributeInfoClass = Class.forName(
                    ATTRIBUTE_INFO,
                    false,
                    getClass().getClassLoader()
            );

            flashShieldItemClass = Class.forName(
                    FLASH_SHIELD_ITEM,
                    false,
                    getClass().getClassLoader()
            );

            meleeOfMethod = meleeApiClass.getMethod("of", ItemStack.class);

            meleeGetIdMethod = meleeApiClass.getMethod("getId", ItemStack.class);

            meleeGetIndexMethod = meleeApiClass.getMethod("getMeleeIndex", ItemStack.class);

            meleeIndexGetDataMethod = meleeIndexClass.getMethod("getData");

            meleeDataGetRawAttributesMethod = meleeDataClass.getMethod("getRawAttributes");

            attributeDataGetAttributesMethod =
                    attributeDataClass.getMethod("getAttributes");

            attributeInfoIdMethod = attributeInfoClass.getMethod("id");

            attributeInfoAmountMethod = attributeInfoClass.getMethod("amount");

            meleeApiAvailable = true;
        } catch (Exception | LinkageError error) {
            meleeApiAvailable = false;

            ZombieApocalypseMod.LOGGER.warn(
                    "LRTactical detected, but Phase 7 melee API surface is incomplete; "
                            + "other LRTactical integrations remain available",
                    error
            );
        }
    }

    /**
     * The event class is resolved by name and narrowed with asSubclass, which throws if it is not
     * a Forge Event; both accessor handles are stored before the listener is registered, so the
     * listener never sees them null.
     */
    private void registerConsumableHook() {
        try {
            Class<? extends Event> eventClass = Class.forName(
                    CONSUMABLE_USE_EVENT,
                    false,
                    getClass().getClassLoader()
            ).asSubclass(Event.class);

            getUserMethod = eventClass.getMethod("getUser");

            getConsumableIdMethod = eventClass.getMethod("getConsumableId");

            Consumer<Event> listener = this::handleConsumableUse;

            // The true argument asks Forge to deliver the event even after another listener
            // cancelled it, and LOWEST priority runs this listener after the others.
            MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.LOWEST,
                    true,
                    eventClass,
                    listener
            );

            consumableEventRegistered = true;
        } catch (Exception | LinkageError error) {
            consumableEventRegistered = false;

            ZombieApocalypseMod.LOGGER.warn(
                    "LRTactical ConsumableUseEvent hook could not be registered",
                    error
            );
        }
    }

    private void registerExplosiveHooks() {
        // Skipped when the base probe failed, since both listeners depend on the grenade and cloud
        // handles resolved there.
        if (!apiAvailable) {
            explosiveHooksRegistered = false;
            return;
        }

        try {
            // ExplosionEvent.Start drives grenade blasts and EntityLeaveLevelEvent drives
            // incendiary clouds; both listeners ignore cancelled events.
            MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.LOWEST,
                    false,
                    ExplosionEvent.Start.class,
                    this::handleExplosionStart
            );

            MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.LOWEST,
                    false,
                    EntityLeaveLevelEvent.class,
                    this::handleEntityLeaveLevel
            );

            explosiveHooksRegistered = true;
        } catch (Exception | LinkageError error) {
            explosiveHooksRegistered = false;

            ZombieApocalypseMod.LOGGER.warn(
                    "LRTactical explosive hooks could not be registered",
                    error
            );
        }
    }

    private void registerTacticalHooks() {
        // Only the shield-block listener is registered here; melee hits come in through
        // handleMeleeHit rather than a listener.
        if (!meleeApiAvailable) {
            tacticalHooksRegistered = false;

            return;
        }

        try {
            MinecraftForge.EVENT_BUS.addListener(
                    EventPriority.LOWEST,
                    false,
                    ShieldBlockEvent.class,
                    this::handleShieldBlock
            );

            tacticalHooksRegistered = true;
        } catch (Exception | LinkageError error) {
            tacticalHooksRegistered = false;

            ZombieApocalypseMod.LOGGER.warn(
                    "LRTactical tactical-equipment hooks could not be registered",
                    error
            );
        }
    }

    /**
     * Returns true when this bridge has dealt with the hit, either by emitting noise or by
     * dropping it as a duplicate swing, and false when the hit was skipped or could not be read.
     * The guards run first so that harmless players, an absent or disabled bridge, or an open
     * melee circuit cost no reflection.
     */
    public boolean handleMeleeHit(
            ServerPlayer attacker,
            LivingEntity victim,
            float actualDamage
    ) {
        if (attacker == null || PlayerApocalypseRules.isHarmless(attacker)) {
            return false;
        }

        if (
                !loaded()
                        || !meleeApiAvailable
                        || !meleeRuntimeGuard.allow()
                        || !ApocalypseConfig.VALUES.lrtacticalMeleeIntegrationEnabled.get()
        ) {
            return false;
        }

        try {
            ItemStack stack = resolveMeleeStack(attacker);

            // An empty stack here means neither hand holds a weapon the other mod recognises.
            if (stack.m_41619_()) {
                return false;
            }

            // The lookup is repeated on the chosen stack to obtain the weapon object that
            // readMeleeId and readConfiguredMeleeDamage use as receiver.
            Object melee = meleeOfMethod.invoke(null, stack);

            if (melee == null) {
                return false;
            }

            String id = readMeleeId(melee, stack);

            // The test is made on the stack's item, so a flash shield used to strike is profiled
            // as SHIELD.
            boolean shield = flashShieldItemClass != null
                    && flashShieldItemClass.isInstance(stack.m_41720_());

            double configuredDamage = readConfiguredMeleeDamage(melee, stack);

            LrTacticalMeleeProfile profile = buildMeleeProfile(
                    id,
                    actualDamage,
                    configuredDamage,
                    shield
            );

            // The hit count and last-seen profile are updated before the dedup check, so dropped
            // duplicates still show in meleeHits and the lastMelee values.
            MELEE_HITS.incrementAndGet();

            rememberMelee(profile);

            long now = attacker.m_284548_().m_46467_();

            int dedupTicks = ApocalypseConfig.VALUES.lrtacticalMeleeDedupTicks.get();

            // Dedup example with a window of 5: a swing at game time 100 emits and stamps 100; a
            // repeat with the same weapon at 104 is dropped; one at 106 emits again because 106 -
            // 100 = 6 exceeds the window. A dropped hit does not refresh the stamp, so the window
            // runs from the last emitted swing, and a different weapon id always emits.
            MeleeStamp old = recentMeleeSwings.get(attacker.m_20148_());

            if (
                    old != null
                            && old.weaponId.equals(profile.weaponId())
                            && now - old.gameTime <= dedupTicks
            ) {
                MELEE_DEDUPLICATED_HITS.incrementAndGet();

                // A dropped duplicate still counts as a success for the guard, because the
                // reflective read went through.
                meleeRuntimeGuard.success();

                return true;
            }

            recentMeleeSwings.put(
                    attacker.m_20148_(),
                    new MeleeStamp(now, profile.weaponId())
            );

            // Noise sits at the victim's position; the fifth and sixth arguments fill the duration
            // and priority slots, as the named values in handleExplosionStart show, so HEAVY
            // impacts get priority 6 and every other class 4.
            NoiseEvent noise = new NoiseEvent(
                    victim.m_20183_(),
                    profile.acousticIntensity(),
                    profile.acousticRadius(),
                    NoiseEvent.Source.MELEE,
                    55,
                    profile.impactClass() == LrTacticalMeleeProfile.ImpactClass.HEAVY
                            ? 6
                            : 4,
                    attacker.m_20148_()
            );

            // The same event goes to the local and strategic channels, with the profile's weight
            // passed only to the strategic one.
            NoiseApi.emitLocal(attacker.m_284548_(), noise);

            NoiseApi.emitStrategic(
                    attacker.m_284548_(),
                    noise,
                    profile.strategicWeight()
            );

            MELEE_NOISE_EVENTS.incrementAndGet();

            meleeRuntimeGuard.success();

            return true;
        } catch (Exception | LinkageError error) {
            // Each failure is recorded so the guard can decide how loudly to log: error once when
            // its circuit opens, warn when shouldWarn says so, debug otherwise.
            IntegrationRuntimeGuard.Failure failure =
                    meleeRuntimeGuard.recordFailure(error);

            bridgeStatus = "melee-read-error:"
                    + error.getClass().getSimpleName();

            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.error(
                        "LRTactical melee bridge opened its fail-safe circuit after {} "
                                + "consecutive runtime failures; generic melee handling remains "
                                + "active",
                        failure.consecutiveFailures(),
                        error
                );
            } else if (failure.shouldWarn()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Could not read an LRTactical melee hit; generic melee noise "
                                + "will be used",
                        error
                );
            } else {
                ZombieApocalypseMod.LOGGER.debug(
                        "LRTactical melee bridge runtime failure ({}/{})",
                        failure.consecutiveFailures(),
                        meleeRuntimeGuard.failureThreshold(),
                        error
                );
            }

            return false;
        }
    }

    /**
     * The main hand wins over the off hand, and a stack counts only if the weapon lookup returns
     * non-null. Reflective failures propagate to handleMeleeHit's catch so that they reach the
     * runtime guard.
     */
    private ItemStack resolveMeleeStack(ServerPlayer attacker)
            throws ReflectiveOperationException {
        ItemStack main = attacker.m_21205_();

        if (!main.m_41619_()
                && meleeOfMethod.invoke(null, main) != null) {
            return main;
        }

        ItemStack off = attacker.m_21206_();

        if (!off.m_41619_()
                && meleeOfMethod.invoke(null, off) != null) {
            return off;
        }

        return ItemStack.f_41583_;
    }

    /**
     * Prefers the weapon's own id, treating a path of empty as no id; any failure there is
     * swallowed and the item's registry key is used instead, falling back to unknown when the item
     * has none.
     */
    private String readMeleeId(Object melee, ItemStack stack) {
        try {
            Object idValue = meleeGetIdMethod.invoke(melee, stack);

            if (idValue instanceof ResourceLocation id
                    && !id.m_135815_().equals("empty")) {
                return id.toString();
            }
        } catch (Exception | LinkageError ignored) {
        }

        ResourceLocation registryId =
                BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());

        return registryId == null ? "unknown" : registryId.toString();
    }

    /**
     * Walks the weapon index, its data, the raw attributes and their list, returning the highest
     * attack-damage figure found, or 0 when any step is absent or throws. Only entries whose id
     * path is generic.attack_damage or attack_damage count, whatever their namespace.
     */
    private double readConfiguredMeleeDamage(Object melee, ItemStack stack) {
        try {
            Object optionalValue = meleeGetIndexMethod.invoke(melee, stack);

            if (!(optionalValue instanceof Optional<?> optional) || optional.isEmpty()) {
                return 0.0D;
            }

            Object data = meleeIndexGetDataMethod.invoke(optional.get());

            if (data == null) {
                return 0.0D;
            }

            Object attributes = meleeDataGetRawAttributesMethod.invoke(data);

            if (attributes == null) {
                return 0.0D;
            }

            Object values = attributeDataGetAttributesMethod.invoke(attributes);

            if (!(values instanceof Iterable<?> iterable)) {
                return 0.0D;
            }

            double best = 0.0D;

            for (Object entry : iterable) {
                if (entry == null) {
                    continue;
                }

                Object idValue = attributeInfoIdMethod.invoke(entry);

                if (!(idValue instanceof ResourceLocation id)) {
                    continue;
                }

                String path = id.m_135815_();

                if (
                        !path.equals("generic.attack_damage")
                                && !path.equals("attack_damage")
                ) {
                    continue;
                }

                // Each amount is made non-negative and offset by 1, so an entry of 6 yields 7 and
                // one of -2 yields 3; the largest of all matching entries wins.
                double amount = Math.abs(
                        number(attributeInfoAmountMethod.invoke(entry))
                );

                best = Math.max(best, 1.0D + amount);
            }

            return best;
        } catch (Exception | LinkageError ignored) {
            return 0.0D;
        }
    }

    /**
     * Impact power is the larger of the real damage and 72% of the configured damage, and radius,
     * intensity and weight all scale from it. Example: real 7 and configured 12 give an influence
     * of 8.64, so power is 8.64 with a root of about 2.94; intensity is 0.28 + 2.94/8 ≈ 0.65, the
     * weight before its multiplier is 0.18 + 8.64/18 = 0.66, and the class is MEDIUM.
     */
    private LrTacticalMeleeProfile buildMeleeProfile(
            String id,
            double actualDamage,
            double configuredDamage,
            boolean shield
    ) {
        // Negative damage is floored to 0 so the square roots below stay real.
        double realDamage = Math.max(0.0D, actualDamage);

        double configuredInfluence = configuredDamage <= 0.0D
                ? 0.0D
                : configuredDamage * 0.72D;

        double impactPower = Math.max(realDamage, configuredInfluence);

        if (shield) {
            // A shield strike is never treated as weaker than power 5.
            impactPower = Math.max(impactPower, 5.0D);
        }

        double radius =
                ApocalypseConfig.VALUES.lrtacticalMeleeBaseAcousticRadius.get()
                        + Math.sqrt(Math.max(0.0D, impactPower))
                        * ApocalypseConfig.VALUES
                        .lrtacticalMeleeDamageRadiusScale.get();

        if (shield) {
            radius += ApocalypseConfig.VALUES
                    .lrtacticalShieldMeleeRadiusBonus.get();
        }

        // The radius is held between the configured minimum and maximum; clamp returns the minimum
        // for NaN or infinite input.
        radius = clamp(
                ApocalypseConfig.VALUES.lrtacticalMeleeMinAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalMeleeMaxAcousticRadius.get(),
                radius
        );

        float intensity = (float) clamp(
                0.20D,
                1.35D,
                0.28D
                        + Math.sqrt(Math.max(0.0D, impactPower)) / 8.0D
                        + (shield ? 0.12D : 0.0D)
        );

        double weight = clamp(
                0.08D,
                2.00D,
                (0.18D + impactPower / 18.0D)
                        * ApocalypseConfig.VALUES
                        .lrtacticalMeleeStrategicMultiplier.get()
        );


        // An override from CombatOverrideManager for this weapon id rescales radius and weight
        // after the config clamps, within its own wider bounds of 1 to 96 and 0 to 8.
        var packOverride = CombatOverrideManager.melee(id);

        if (packOverride != null) {
            radius = clamp(
                    1.0D,
                    96.0D,
                    radius * packOverride.acousticMultiplier()
            );

            weight = clamp(
                    0.0D,
                    8.0D,
                    weight * packOverride.strategicMultiplier()
            );
        }

        LrTacticalMeleeProfile.ImpactClass impactClass;

        // Shield takes precedence over power; otherwise power of 10 or more is HEAVY, from 6 up to
        // 10 is MEDIUM, and below 6 is LIGHT.
        if (shield) {
            impactClass = LrTacticalMeleeProfile.ImpactClass.SHIELD;
        } else if (impactPower >= 10.0D) {
            impactClass = LrTacticalMeleeProfile.ImpactClass.HEAVY;
        } else if (impactPower >= 6.0D) {
            impactClass = LrTacticalMeleeProfile.ImpactClass.MEDIUM;
        } else {
            impactClass = LrTacticalMeleeProfile.ImpactClass.LIGHT;
        }

        return new LrTacticalMeleeProfile(
                id,
                impactClass,
                realDamage,
                configuredDamage,
                radius,
                intensity,
                weight,
                shield
        );
    }

    /**
     * Emits noise when a player blocks an infected attacker with a flash shield held in the main
     * hand; a shield in the off hand is not checked. Harmless players and non-infected attackers
     * are ignored.
     */
    private void handleShieldBlock(ShieldBlockEvent event) {
        if (!ApocalypseConfig.VALUES
                .lrtacticalMeleeIntegrationEnabled.get()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (PlayerApocalypseRules.isHarmless(player)) {
            return;
        }

        if (!(event.getDamageSource().m_7639_()
                instanceof AbstractInfected)) {
            return;
        }

        ItemStack stack = player.m_21205_();

        if (stack.m_41619_()
                || flashShieldItemClass == null
                || !flashShieldItemClass.isInstance(stack.m_41720_())) {
            return;
        }

        // The larger of the original and current blocked damage is used, so a listener that
        // lowered the blocked amount does not shrink the noise.
        double blocked = Math.max(
                event.getOriginalBlockedDamage(),
                event.getBlockedDamage()
        );

        // Example with 16 blocked: the root of 4 adds 6 to the configured base radius, intensity
        // is 0.48 + 0.5 = 0.98, and the weight is twice the configured base because 16/12 is
        // capped at 1.
        double radius = clamp(
                8.0D,
                ApocalypseConfig.VALUES
                        .lrtacticalMeleeMaxAcousticRadius.get(),
                ApocalypseConfig.VALUES
                        .lrtacticalShieldBlockAcousticRadius.get()
                        + Math.sqrt(Math.max(0.0D, blocked)) * 1.5D
        );

        float intensity = (float) clamp(
                0.30D,
                1.45D,
                0.48D + Math.sqrt(Math.max(0.0D, blocked)) / 8.0D
        );

        double weight = clamp(
                0.08D,
                2.00D,
                ApocalypseConfig.VALUES
                        .lrtacticalShieldBlockStrategicWeight.get()
                        * (1.0D + Math.min(1.0D, blocked / 12.0D))
        );


        // The item's registry key, or a fixed flash shield id when it has none, serves both as the
        // override key and as the remembered weapon id.
        ResourceLocation shieldRegistryId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        String shieldId = shieldRegistryId == null ? "lrtactical:flash_shield" : shieldRegistryId.toString();
        var shieldOverride = CombatOverrideManager.melee(shieldId);
        if (shieldOverride != null) {
            radius = clamp(1.0D, 96.0D, radius * shieldOverride.acousticMultiplier());
            weight = clamp(0.0D, 8.0D, weight * shieldOverride.strategicMultiplier());
        }
        NoiseEvent noise = new NoiseEvent(
                player.m_20183_(),
                intensity,
                radius,
                NoiseEvent.Source.MELEE,
                60,
                5,
                player.m_20148_()
        );

        NoiseApi.emitLocal(player.m_284548_(), noise);

        NoiseApi.emitStrategic(
                player.m_284548_(),
                noise,
                weight
        );

        SHIELD_BLOCK_EVENTS.incrementAndGet();


        // This profile only feeds the last-seen values: blocked damage is recorded as the actual
        // damage and the configured damage as 0.
        LrTacticalMeleeProfile profile = new LrTacticalMeleeProfile(
                shieldId,
                LrTacticalMeleeProfile.ImpactClass.SHIELD,
                blocked,
                0.0D,
                radius,
                intensity,
                weight,
                true
        );

        rememberMelee(profile);
    }

    /**
     * Copies the profile into the last-seen fields that meleeSummary reports.
     */
    private void rememberMelee(LrTacticalMeleeProfile profile) {
        lastMeleeId = profile.weaponId();
        lastMeleeClass = profile.impactClass().name();
        lastMeleeDamage = profile.actualDamage();
        lastMeleeConfiguredDamage = profile.configuredDamage();
        lastMeleeRadius = profile.acousticRadius();
        lastMeleeWeight = profile.strategicWeight();
    }

    /**
     * Drops one player's dedup stamp so that player's next swing always emits; null is ignored.
     */
    public void clearTransientMeleeState(UUID playerId) {
        if (playerId != null) {
            recentMeleeSwings.remove(playerId);
        }
    }

    /**
     * Clears dedup stamps and explosion marks and resets both runtime guards; the static counters
     * and last-seen values are kept.
     */
    public void clearTransientState() {
        recentMeleeSwings.clear();
        handledExplosions.clear();
        meleeRuntimeGuard.reset();
        explosiveRuntimeGuard.reset();
    }

    /**
     * Game time of the last emitted swing and the weapon id it used.
     */
    private record MeleeStamp(
            long gameTime,
            String weaponId
    ) {
    }

    /**
     * Reads the user and consumable id reflectively, records last-seen values, then applies
     * medical mapping and resyncs wound and infection effects for server players. Only reflective
     * failures are caught here.
     */
    private void handleConsumableUse(Event event) {
        try {
            Object userValue = getUserMethod.invoke(event);
            Object idValue = getConsumableIdMethod.invoke(event);

            if (!(userValue instanceof LivingEntity user)) {
                return;
            }

            // Client-side firings are ignored, so only the server-side use is counted and treated.
            if (user.m_9236_().m_5776_()) {
                return;
            }

            // A non-ResourceLocation id becomes null, which applyMedicalCompatibility treats as
            // resync only; lastConsumable keeps its previous value in that case.
            ResourceLocation id = idValue instanceof ResourceLocation resource
                    ? resource
                    : null;

            if (id != null) {
                lastConsumable = id.toString();
            }

            lastUser = user.m_7755_().getString();

            CONSUMABLE_EVENTS.incrementAndGet();

            // Other living entities are counted but receive no treatment or resync.
            if (!(user instanceof ServerPlayer player)) {
                return;
            }

            applyMedicalCompatibility(player, id);

            // The resync runs after every server-player consumable use, whether or not anything
            // was mapped.
            WoundManager.refreshPersistentWoundEffect(player);
            InfectionManager.refreshPersistentInfectionEffects(player);
            MEDICAL_STATE_RESYNCS.incrementAndGet();
        } catch (ReflectiveOperationException error) {
            bridgeStatus = "consumable-event-read-error:"
                    + error.getClass().getSimpleName();

            ZombieApocalypseMod.LOGGER.warn(
                    "Could not read an LRTactical ConsumableUseEvent",
                    error
            );
        }
    }

    /**
     * Precedence: integration disabled or no id, then the injuries game rule off, then an override
     * from CombatOverrideManager for any namespace, then the built-in table for the tactical mod's
     * own namespace only. before and after record bleeding severity, and only bleed treatments
     * change after.
     */
    private void applyMedicalCompatibility(ServerPlayer player, ResourceLocation id) {
        if (
                !ApocalypseConfig.VALUES
                        .lrtacticalMedicalIntegrationEnabled.get()
                        || id == null
        ) {
            lastMedicalAction = "resync-only";
            return;
        }

        if (!ApocalypseGameRules.injuriesMedicineEnabled()) {
            lastMedicalAction = "injury-medicine-disabled";
            return;
        }

        int before = PlayerWoundData.read(player).bleedingSeverity();
        int after = before;
        var packOverride = CombatOverrideManager.medical(id);

        // An override replaces the built-in mapping completely and always counts as mapped; its
        // action text is set inside applyPackMedicalOverride.
        if (packOverride != null) {
            after = applyPackMedicalOverride(player, packOverride, before);
            lastMedicalBleedingBefore = before;
            lastMedicalBleedingAfter = after;
            MEDICAL_MAPPED_EVENTS.incrementAndGet();
            return;
        }

        // Ids outside the tactical mod's namespace with no override get the resync and nothing
        // else.
        if (!"lrtactical".equals(id.m_135827_())) {
            lastMedicalAction = "unmapped-resync-only";
            return;
        }

        boolean mapped = true;

        switch (id.m_135815_()) {
            // Antibiotic support applies only when infection is past STAGE_0; seconds are
            // converted to ticks at 20 per second, so 30 seconds gives 600.
            case "amoxycillin" -> {
                int seconds = ApocalypseConfig.VALUES
                        .lrtacticalAmoxicillinSupportSeconds.get();

                if (PlayerInfectionData.read(player).stage()
                        != InfectionStage.STAGE_0) {
                    WoundManager.applyExternalAntibioticSupport(
                            player,
                            seconds * 20L
                    );

                    MEDICAL_ANTIBIOTIC_SUPPORT.incrementAndGet();
                    lastMedicalAction = "antibiotic-support:" + seconds + "s";
                } else {
                    lastMedicalAction = "antibiotic-no-active-za-infection";
                }
            }

            case "carfak" -> {
                // Bleed treatments return the new bleeding severity, which becomes after.
                after = WoundManager.applyExternalBleedingTreatment(
                        player,
                        ApocalypseConfig.VALUES
                                .lrtacticalCarfakBleedReduction.get()
                );

                MEDICAL_BLEED_TREATMENTS.incrementAndGet();
                lastMedicalAction = "first-aid";
            }

            case "ai2" -> {
                after = WoundManager.applyExternalBleedingTreatment(
                        player,
                        ApocalypseConfig.VALUES
                                .lrtacticalAi2BleedReduction.get()
                );

                MEDICAL_BLEED_TREATMENTS.incrementAndGet();
                lastMedicalAction = "hemostatic";
            }

            // These ids are recognised but left to their own effect; they still count as mapped.
            case "condensed_milk", "vaseline" -> {
                lastMedicalAction = "native-only";
            }

            case "goldenstar" -> {
                int seconds = ApocalypseConfig.VALUES
                        .lrtacticalGoldenStarReliefSeconds.get();

                if (PlayerInfectionData.read(player).stage()
                        != InfectionStage.STAGE_0) {
                    WoundManager.applyExternalSymptomRelief(
                            player,
                            seconds * 20L
                    );

                    MEDICAL_SYMPTOM_RELIEF.incrementAndGet();
                    lastMedicalAction = "symptom-relief:" + seconds + "s";
                } else {
                    lastMedicalAction = "symptom-relief-no-active-za-infection";
                }
            }

            case "cms" -> {
                after = WoundManager.applyExternalBleedingTreatment(
                        player,
                        ApocalypseConfig.VALUES
                                .lrtacticalCmsBleedReduction.get()
                );

                MEDICAL_BLEED_TREATMENTS.incrementAndGet();
                lastMedicalAction = "surgical-stabilization";
            }

            case "surv12" -> {
                after = WoundManager.applyExternalBleedingTreatment(
                        player,
                        ApocalypseConfig.VALUES
                                .lrtacticalSurv12BleedReduction.get()
                );

                MEDICAL_BLEED_TREATMENTS.incrementAndGet();
                lastMedicalAction = "field-surgery";
            }

            // The blood pack defers bleed damage whether or not the player is infected.
            case "blood_pack" -> {
                int seconds = ApocalypseConfig.VALUES
                        .lrtacticalBloodPackBleedDelaySeconds.get();

                WoundManager.deferExternalBleedDamage(
                        player,
                        seconds * 20L
                );

                MEDICAL_BLOOD_STABILIZATIONS.incrementAndGet();
                lastMedicalAction = "blood-volume-support:" + seconds + "s";
            }

            // Ibuprofen can apply both reliefs: symptom relief when infected and pain relief when
            // a fracture or shock is present; the action text covers both without saying which one
            // applied.
            case "ibuprofen" -> {
                int seconds = ApocalypseConfig.VALUES
                        .lrtacticalIbuprofenReliefSeconds.get();

                boolean infectionActive = PlayerInfectionData.read(player).stage()
                        != InfectionStage.STAGE_0;

                PlayerWoundData wounds = PlayerWoundData.read(player);

                boolean traumaPain = wounds.fractureSeverity() > 0
                        || wounds.shockSeverity() > 0;

                if (infectionActive) {
                    WoundManager.applyExternalSymptomRelief(
                            player,
                            seconds * 20L
                    );

                    MEDICAL_SYMPTOM_RELIEF.incrementAndGet();
                }

                if (traumaPain) {
                    WoundManager.applyExternalPainRelief(
                            player,
                            seconds * 20L
                    );
                }

                lastMedicalAction = !infectionActive && !traumaPain
                        ? "symptom-relief-no-active-za-condition"
                        : "symptom/pain-relief:" + seconds + "s";
            }

            default -> {
                mapped = false;
                lastMedicalAction = "unmapped-resync-only";
            }
        }

        // Reached only on the table path; the early returns above leave the previous before and
        // after values in place.
        lastMedicalBleedingBefore = before;
        lastMedicalBleedingAfter = after;

        if (mapped) {
            MEDICAL_MAPPED_EVENTS.incrementAndGet();
        }
    }

    /**
     * Carries out the override's mode and returns the bleeding severity afterwards; only
     * BLEED_TREATMENT changes it, every other mode yields before. Durations are seconds times 20.
     */
    private int applyPackMedicalOverride(
            ServerPlayer player,
            CombatOverrideProfile.MedicalOverride override,
            int before
    ) {
        return switch (override.mode()) {
            case NATIVE_ONLY -> {
                lastMedicalAction = "pack-native-only";
                yield before;
            }
            case ANTIBIOTIC_SUPPORT -> {
                if (PlayerInfectionData.read(player).stage() != InfectionStage.STAGE_0) {
                    WoundManager.applyExternalAntibioticSupport(
                            player,
                            override.durationSeconds() * 20L
                    );
                    MEDICAL_ANTIBIOTIC_SUPPORT.incrementAndGet();
                    lastMedicalAction = "pack-antibiotic-support:"
                            + override.durationSeconds() + "s";
                } else {
                    lastMedicalAction = "pack-antibiotic-no-active-za-infection";
                }
                yield before;
            }
            case SYMPTOM_RELIEF -> {
                if (PlayerInfectionData.read(player).stage() != InfectionStage.STAGE_0) {
                    WoundManager.applyExternalSymptomRelief(
                            player,
                            override.durationSeconds() * 20L
                    );
                    MEDICAL_SYMPTOM_RELIEF.incrementAndGet();
                    lastMedicalAction = "pack-symptom-relief:"
                            + override.durationSeconds() + "s";
                } else {
                    lastMedicalAction = "pack-symptom-relief-no-active-za-infection";
                }
                yield before;
            }
            case BLEED_TREATMENT -> {
                int after = WoundManager.applyExternalBleedingTreatment(
                        player,
                        override.amount()
                );
                MEDICAL_BLEED_TREATMENTS.incrementAndGet();
                lastMedicalAction = "pack-bleed-treatment:-"
                        + override.amount();
                yield after;
            }
            case BLOOD_SUPPORT -> {
                WoundManager.deferExternalBleedDamage(
                        player,
                        override.durationSeconds() * 20L
                );
                MEDICAL_BLOOD_STABILIZATIONS.incrementAndGet();
                lastMedicalAction = "pack-blood-support:"
                        + override.durationSeconds() + "s";
                yield before;
            }
        };
    }

    /**
     * Turns a grenade detonation into explosion noise; only explosions whose exploder is an
     * instance of the grenade class are handled, all others pass through untouched.
     */
    private void handleExplosionStart(ExplosionEvent.Start event) {
        // The guard is checked first so that an open circuit skips all work, including the class
        // checks.
        if (
                !explosiveRuntimeGuard.allow()
                        || !ApocalypseConfig.VALUES
                        .lrtacticalExplosiveIntegrationEnabled.get()
        ) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Explosion explosion = event.getExplosion();
        Entity source = explosion.getExploder();

        if (
                source == null
                        || grenadeEntityClass == null
                        || !grenadeEntityClass.isInstance(source)
        ) {
            return;
        }

        // Grenades thrown by a harmless player are marked handled without any noise, so
        // ownsExplosion still claims them.
        if (hasAdministrativePlayerOwner(source)) {
            handledExplosions.add(explosion);
            return;
        }

        try {
            // A null or non-numeric return reads as 0 through number.
            double blastRadius = number(grenadeGetRadiusMethod.invoke(source));
            double blastDamage = number(grenadeGetDamageMethod.invoke(source));

            boolean destroysBlocks =
                    Boolean.TRUE.equals(grenadeDestroyBlocksMethod.invoke(source));

            String id = readThrowableId(source);

            // The emitter is the owning player's id, or null for a non-projectile source or a
            // non-player owner.
            UUID emitter = playerOwner(source);

            // Example: radius 4 and damage 25 without block damage give 30 + 28 + 25 = 83 for the
            // acoustic radius and 3 + 1.8 = 4.8 for the weight, each before its config multiplier
            // and clamp.
            double acoustic = calculateBlastAcousticRadius(
                    blastRadius,
                    blastDamage,
                    destroysBlocks
            );

            double strategicWeight = calculateBlastStrategicWeight(
                    blastRadius,
                    blastDamage,
                    destroysBlocks
            );


            var packOverride = CombatOverrideManager.throwable(id);
            if (packOverride != null) {
                // An override from CombatOverrideManager rescales both values after the computed
                // clamps, within bounds of 4 to 512 and 0 to 24.
                acoustic = clamp(4.0D, 512.0D, acoustic * packOverride.acousticMultiplier());
                strategicWeight = clamp(0.0D, 24.0D, strategicWeight * packOverride.strategicMultiplier());
            }
            // With the same numbers the intensity is 0.55 + 5/5.8 + 4/9 ≈ 1.86, inside the 0.75 to
            // 3 bounds.
            float intensity = (float) clamp(
                    0.75D,
                    3.00D,
                    0.55D
                            + Math.sqrt(Math.max(0.0D, blastDamage)) / 5.8D
                            + blastRadius / 9.0D
            );

            // Heavy means it breaks blocks, has radius 7 or more, or has damage 45 or more; the
            // example above is a normal blast with priority 14 and duration 190.
            boolean heavy = destroysBlocks
                    || blastRadius >= 7.0D
                    || blastDamage >= 45.0D;

            int priority = heavy ? 18 : 14;
            int duration = heavy ? 260 : 190;

            Vec3 center = explosion.getPosition();

            // The explosion centre is a Vec3, while the noise needs the block position that
            // contains it.
            BlockPos pos = BlockPos.m_274561_(
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_
            );

            NoiseEvent noise = new NoiseEvent(
                    pos,
                    intensity,
                    acoustic,
                    NoiseEvent.Source.EXPLOSION,
                    duration,
                    priority,
                    emitter
            );

            NoiseApi.emitLocal(level, noise);

            NoiseApi.emitStrategic(
                    level,
                    noise,
                    strategicWeight
            );

            // The mark is set only after both emits succeed, so a failure midway leaves
            // ownsExplosion false for this explosion.
            handledExplosions.add(explosion);

            EXPLOSIVE_EVENTS.incrementAndGet();

            if (heavy) {
                HEAVY_EXPLOSIVE_EVENTS.incrementAndGet();
            }

            rememberExplosive(
                    id,
                    heavy ? "HEAVY_BLAST" : "BLAST",
                    blastRadius,
                    blastDamage,
                    acoustic,
                    strategicWeight
            );

            explosiveRuntimeGuard.success();
        } catch (Exception | LinkageError error) {
            IntegrationRuntimeGuard.Failure failure =
                    explosiveRuntimeGuard.recordFailure(error);

            bridgeStatus = "explosive-read-error:"
                    + error.getClass().getSimpleName();

            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.error(
                        "LRTactical explosive bridge opened its fail-safe circuit after {} "
                                + "consecutive runtime failures; generic Forge explosion "
                                + "handling remains active",
                        failure.consecutiveFailures(),
                        error
                );
            } else if (failure.shouldWarn()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Could not read an LRTactical explosive detonation; "
                                + "generic Forge explosion handling remains available",
                        error
                );
            } else {
                ZombieApocalypseMod.LOGGER.debug(
                        "LRTactical explosive bridge runtime failure ({}/{})",
                        failure.consecutiveFailures(),
                        explosiveRuntimeGuard.failureThreshold(),
                        error
                );
            }
        }
    }

    /**
     * Treats an effect-cloud grenade leaving the level as an incendiary event, but only when the
     * cloud data says it ignites.
     */
    private void handleEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (
                !explosiveRuntimeGuard.allow()
                        || !ApocalypseConfig.VALUES
                        .lrtacticalExplosiveIntegrationEnabled.get()
        ) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        Entity entity = event.getEntity();

        if (
                effectCloudGrenadeEntityClass == null
                        || !effectCloudGrenadeEntityClass.isInstance(entity)
        ) {
            return;
        }

        // Only DISCARDED removals count, so a cloud entity that is unloaded or killed emits
        // nothing.
        if (entity.m_146911_() != Entity.RemovalReason.DISCARDED) {
            return;
        }

        if (hasAdministrativePlayerOwner(entity)) {
            return;
        }

        try {
            Object cloudData = effectCloudGetDataMethod.invoke(entity);

            if (cloudData == null) {
                return;
            }

            boolean ignite = Boolean.TRUE.equals(
                    cloudIgniteMethod.invoke(cloudData)
            );

            if (!ignite) {
                return;
            }

            double cloudRadius = number(cloudRadiusMethod.invoke(cloudData));

            // The duration is cast straight to Number, so a null return raises an exception that
            // lands in the catch below.
            int cloudDuration = ((Number) cloudDurationMethod.invoke(cloudData))
                    .intValue();

            String id = readThrowableId(entity);

            UUID emitter = playerOwner(entity);

            // Example: a cloud radius of 5 adds (5 - 3) × 4 = 8 to the configured incendiary
            // radius, and a radius of 3 or less adds nothing. A duration of 900 gives 900/600 =
            // 1.5, the cap, so the weight is 2.5 times the configured base.
            double acoustic = clamp(
                    8.0D,
                    ApocalypseConfig.VALUES
                            .lrtacticalExplosionMaxAcousticRadius.get(),
                    ApocalypseConfig.VALUES
                            .lrtacticalIncendiaryAcousticRadius.get()
                            + Math.max(0.0D, cloudRadius - 3.0D) * 4.0D
            );

            double strategicWeight = clamp(
                    0.25D,
                    12.0D,
                    ApocalypseConfig.VALUES
                            .lrtacticalIncendiaryStrategicWeight.get()
                            * (1.0D + Math.min(1.5D, Math.max(0, cloudDuration) / 600.0D))
            );


            var packOverride = CombatOverrideManager.throwable(id);
            if (packOverride != null) {
                acoustic = clamp(4.0D, 512.0D, acoustic * packOverride.acousticMultiplier());
                strategicWeight = clamp(0.0D, 24.0D, strategicWeight * packOverride.strategicMultiplier());
            }
            // The noise duration follows the cloud duration bounded to 120 through 400, so 900
            // becomes 400; intensity and priority are fixed.
            NoiseEvent noise = new NoiseEvent(
                    entity.m_20183_(),
                    0.72F,
                    acoustic,
                    NoiseEvent.Source.EXTERNAL,
                    Math.max(120, Math.min(400, cloudDuration)),
                    9,
                    emitter
            );

            NoiseApi.emitLocal(level, noise);

            NoiseApi.emitStrategic(
                    level,
                    noise,
                    strategicWeight
            );

            INCENDIARY_EVENTS.incrementAndGet();

            // For incendiary entries the cloud radius is stored as the blast radius and the damage
            // as 0.
            rememberExplosive(
                    id,
                    "INCENDIARY",
                    cloudRadius,
                    0.0D,
                    acoustic,
                    strategicWeight
            );

            explosiveRuntimeGuard.success();
        } catch (Exception | LinkageError error) {
            bridgeStatus = "incendiary-read-error:"
                    + error.getClass().getSimpleName();

            IntegrationRuntimeGuard.Failure failure =
                    explosiveRuntimeGuard.recordFailure(error);

            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.error(
                        "LRTactical explosive/incendiary circuit opened after {} "
                                + "consecutive runtime failures",
                        failure.consecutiveFailures(),
                        error
                );
            } else if (failure.shouldWarn()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Could not read an LRTactical incendiary throwable",
                        error
                );
            }
        }
    }

    /**
     * True only when the base probe succeeded and the entity is an instance of the smoke grenade
     * class; null gives false.
     */
    public boolean isSmokeGrenadeEntity(Entity entity) {
        return loaded()
                && apiAvailable
                && entity != null
                && smokeGrenadeEntityClass != null
                && smokeGrenadeEntityClass.isInstance(entity);
    }

    /**
     * Same test as isSmokeGrenadeEntity, against the stun grenade class.
     */
    public boolean isStunGrenadeEntity(Entity entity) {
        return loaded()
                && apiAvailable
                && entity != null
                && stunGrenadeEntityClass != null
                && stunGrenadeEntityClass.isInstance(entity);
    }

    /**
     * Reports whether this bridge already handled the explosion and consumes the mark, so a second
     * call for the same explosion returns false. While the integration is absent, disabled,
     * unregistered or its circuit is open it returns false and leaves the mark in place.
     */
    public boolean ownsExplosion(Explosion explosion) {
        if (
                explosion == null
                        || !loaded()
                        || !explosiveHooksRegistered
                        || !explosiveRuntimeGuard.allow()
                        || !ApocalypseConfig.VALUES
                        .lrtacticalExplosiveIntegrationEnabled.get()
        ) {
            return false;
        }

        return handledExplosions.remove(explosion);
    }

    /**
     * Resolves the thrown item stack, its throwable object and that object's id; any missing step
     * or failure yields unknown, and CUSTOM_THROWABLE_IDS counts only successful reads.
     */
    private String readThrowableId(Entity source) {
        try {
            Object stackValue = throwableEntityGetItemMethod.invoke(source);

            if (!(stackValue instanceof ItemStack stack)) {
                return "unknown";
            }

            Object throwable = throwableOfMethod.invoke(null, stack);

            if (throwable == null) {
                return "unknown";
            }

            Object idValue = throwableGetIdMethod.invoke(throwable, stack);

            if (!(idValue instanceof ResourceLocation id)) {
                return "unknown";
            }

            CUSTOM_THROWABLE_IDS.incrementAndGet();

            return id.toString();
        } catch (Exception | LinkageError ignored) {
            return "unknown";
        }
    }

    /**
     * Base of 30, plus 7 per unit of radius, plus 5 per square root of damage, raised by 22% when
     * blocks are destroyed, then scaled by the config multiplier and clamped to the configured
     * bounds.
     */
    private double calculateBlastAcousticRadius(
            double radius,
            double damage,
            boolean destroysBlocks
    ) {
        double raw =
                30.0D
                        + Math.max(0.0D, radius) * 7.0D
                        + Math.sqrt(Math.max(0.0D, damage)) * 5.0D;

        if (destroysBlocks) {
            raw *= 1.22D;
        }

        raw *= ApocalypseConfig.VALUES
                .lrtacticalExplosionAcousticMultiplier.get();

        return clamp(
                ApocalypseConfig.VALUES
                        .lrtacticalExplosionMinAcousticRadius.get(),
                ApocalypseConfig.VALUES
                        .lrtacticalExplosionMaxAcousticRadius.get(),
                raw
        );
    }

    /**
     * 0.6 per square root of damage plus 0.45 per unit of radius, raised by 30% for block damage,
     * scaled by the config multiplier and held between 0.25 and 12.
     */
    private double calculateBlastStrategicWeight(
            double radius,
            double damage,
            boolean destroysBlocks
    ) {
        double weight =
                Math.sqrt(Math.max(0.0D, damage)) * 0.60D
                        + Math.max(0.0D, radius) * 0.45D;

        if (destroysBlocks) {
            weight *= 1.30D;
        }

        weight *= ApocalypseConfig.VALUES
                .lrtacticalExplosionStrategicMultiplier.get();

        return clamp(0.25D, 12.0D, weight);
    }

    /**
     * Only a projectile owned by a server player yields an id; every other case yields null, which
     * is passed on as the noise emitter.
     */
    private UUID playerOwner(Entity source) {
        if (source instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();

            return owner instanceof ServerPlayer player
                    ? player.m_20148_()
                    : null;
        }

        return null;
    }

    /**
     * True only for a projectile whose owner is a harmless server player; a non-projectile source
     * is never treated as one.
     */
    private boolean hasAdministrativePlayerOwner(Entity source) {
        if (source instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();

            return owner instanceof ServerPlayer player
                    && PlayerApocalypseRules.isHarmless(player);
        }

        return false;
    }

    private void rememberExplosive(
            String id,
            String kind,
            double radius,
            double damage,
            double acousticRadius,
            double weight
    ) {
        lastExplosiveId = id == null ? "unknown" : id;

        lastExplosiveKind = kind;

        lastBlastRadius = radius;

        lastBlastDamage = damage;

        lastAcousticRadius = acousticRadius;

        lastStrategicWeight = weight;
    }

    /**
     * Reads any boxed number as a double; anything else, null included, becomes 0.
     */
    private static double number(Object value) {
        return value instanceof Number number
                ? number.doubleValue()
                : 0.0D;
    }

    /**
     * Arguments run min, max, value in that order. A NaN or infinite value returns min, so even
     * positive infinity drops to the minimum.
     */
    private static double clamp(
            double min,
            double max,
            double value
    ) {
        if (!Double.isFinite(value)) {
            return min;
        }

        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String status() {
        // When the mod is absent this ignores bridgeStatus and always reports not-installed.
        return loaded() ? bridgeStatus : "not-installed";
    }

    public boolean apiAvailable() {
        return apiAvailable;
    }

    public boolean meleeApiAvailable() {
        return meleeApiAvailable;
    }

    public boolean consumableEventRegistered() {
        return consumableEventRegistered;
    }

    public boolean explosiveHooksRegistered() {
        return explosiveHooksRegistered;
    }

    public long consumableEvents() {
        return CONSUMABLE_EVENTS.get();
    }

    public long explosiveEvents() {
        return EXPLOSIVE_EVENTS.get();
    }

    public long heavyExplosiveEvents() {
        return HEAVY_EXPLOSIVE_EVENTS.get();
    }

    public long incendiaryEvents() {
        return INCENDIARY_EVENTS.get();
    }

    public long customThrowableIds() {
        return CUSTOM_THROWABLE_IDS.get();
    }

    public String lastConsumable() {
        return lastConsumable;
    }

    public String lastUser() {
        return lastUser;
    }

    public String lastExplosiveId() {
        return lastExplosiveId;
    }

    public String lastExplosiveKind() {
        return lastExplosiveKind;
    }

    public double lastBlastRadius() {
        return lastBlastRadius;
    }

    public double lastBlastDamage() {
        return lastBlastDamage;
    }

    public double lastAcousticRadius() {
        return lastAcousticRadius;
    }

    public double lastStrategicWeight() {
        return lastStrategicWeight;
    }

    public boolean tacticalHooksRegistered() {
        return tacticalHooksRegistered;
    }

    public long meleeHits() {
        return MELEE_HITS.get();
    }

    public long meleeNoiseEvents() {
        return MELEE_NOISE_EVENTS.get();
    }

    public long meleeDeduplicatedHits() {
        return MELEE_DEDUPLICATED_HITS.get();
    }

    public long shieldBlockEvents() {
        return SHIELD_BLOCK_EVENTS.get();
    }

    public String lastMeleeId() {
        return lastMeleeId;
    }

    public String lastMeleeClass() {
        return lastMeleeClass;
    }

    public double lastMeleeDamage() {
        return lastMeleeDamage;
    }

    public double lastMeleeConfiguredDamage() {
        return lastMeleeConfiguredDamage;
    }

    public double lastMeleeRadius() {
        return lastMeleeRadius;
    }

    public double lastMeleeWeight() {
        return lastMeleeWeight;
    }

    public long medicalMappedEvents() {
        return MEDICAL_MAPPED_EVENTS.get();
    }

    public long medicalBleedTreatments() {
        return MEDICAL_BLEED_TREATMENTS.get();
    }

    public long medicalAntibioticSupport() {
        return MEDICAL_ANTIBIOTIC_SUPPORT.get();
    }

    public long medicalSymptomRelief() {
        return MEDICAL_SYMPTOM_RELIEF.get();
    }

    public long medicalBloodStabilizations() {
        return MEDICAL_BLOOD_STABILIZATIONS.get();
    }

    public long medicalStateResyncs() {
        return MEDICAL_STATE_RESYNCS.get();
    }

    public String lastMedicalAction() {
        return lastMedicalAction;
    }

    /**
     * The bleeding pair shows the before and after severity from the last run that reached the
     * override or table path.
     */
    public String medicalSummary() {
        return String.format(
                Locale.ROOT,
                "consumables=%d mapped=%d bleedTreatments=%d antibiotics=%d"
                        + " symptomRelief=%d bloodSupport=%d resyncs=%d"
                        + " last=%s/%s action=%s bleeding=%d->%d",
                consumableEvents(),
                medicalMappedEvents(),
                medicalBleedTreatments(),
                medicalAntibioticSupport(),
                medicalSymptomRelief(),
                medicalBloodStabilizations(),
                medicalStateResyncs(),
                lastUser(),
                lastConsumable(),
                lastMedicalAction(),
                lastMedicalBleedingBefore,
                lastMedicalBleedingAfter
        );
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the server's default locale is;
     * failures and circuit come from the melee guard.
     */
    public String meleeSummary() {
        return String.format(
                Locale.ROOT,
                "meleeHits=%d acousticEvents=%d dedup=%d shieldBlocks=%d failures=%d "
                        + "circuit=%s last=%s/%s dmg=%.1f configured=%.1f "
                        + "radius=%.1f weight=%.2f hooks=%s",
                meleeHits(),
                meleeNoiseEvents(),
                meleeDeduplicatedHits(),
                shieldBlockEvents(),
                meleeRuntimeGuard.totalFailures(),
                meleeRuntimeGuard.circuitOpen() ? "OPEN" : "closed",
                lastMeleeClass(),
                lastMeleeId(),
                lastMeleeDamage(),
                lastMeleeConfiguredDamage(),
                lastMeleeRadius(),
                lastMeleeWeight(),
                tacticalHooksRegistered ? "ok" : "missing"
        );
    }

    /**
     * failures and circuit come from the explosive guard, which blasts and incendiary clouds
     * share.
     */
    public String explosiveSummary() {
        return String.format(
                Locale.ROOT,
                "explosives=%d heavy=%d incendiary=%d ids=%d failures=%d circuit=%s "
                        + "last=%s/%s blastR=%.1f dmg=%.1f acousticR=%.1f "
                        + "weight=%.2f hooks=%s",
                explosiveEvents(),
                heavyExplosiveEvents(),
                incendiaryEvents(),
                customThrowableIds(),
                explosiveRuntimeGuard.totalFailures(),
                explosiveRuntimeGuard.circuitOpen() ? "OPEN" : "closed",
                lastExplosiveKind(),
                lastExplosiveId(),
                lastBlastRadius(),
                lastBlastDamage(),
                lastAcousticRadius(),
                lastStrategicWeight(),
                explosiveHooksRegistered ? "ok" : "missing"
        );
    }

    /**
     * Delegates to clearTransientState, so a runtime reset also clears explosion marks and dedup
     * stamps and resets both runtime guards.
     */
    @Override
    public void resetRuntimeState() {
        clearTransientState();
    }
}
