/*
 * Resolves, once and by reflection, a fixed set of methods on external gun-operator, gun,
 * reload-state and item-builder classes, then uses them to read an NPC's held gun into an
 * NpcWeaponSnapshot, drive actions such as draw, aim, reload and shoot, and build gun and ammo
 * stacks. initialize() must succeed before any other call does real work, because every public
 * method checks the ready flag first. Until then they return neutral values: false, "none",
 * ItemStack.f_41583_, an unavailable snapshot or BRIDGE_UNAVAILABLE. Each live call reaches the
 * entity through the operator returned by fromLivingEntity. Errors are caught rather than thrown,
 * and most of them overwrite the shared status string with a short code.
 */
package com.obvalor.zombieapocalypse.integration.tacz.npc;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.human.combat.HumanWeaponDriver;
import com.obvalor.zombieapocalypse.human.combat.NpcReloadState;
import com.obvalor.zombieapocalypse.human.combat.NpcShotResult;
import com.obvalor.zombieapocalypse.human.combat.NpcWeaponSnapshot;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Narrow reflective TaCZ operator bridge for NPCs, driving guns through the
 * LivingEntity operator and building gun/ammo stacks.
 */
public final class TaczNpcWeaponBridge implements HumanWeaponDriver {
    /**
     * Single shared instance behind a private constructor, so all callers share one set of
     * resolved handles and one status.
     */
    private static final TaczNpcWeaponBridge INSTANCE = new TaczNpcWeaponBridge();
    /**
     * These classes are looked up by name at runtime rather than referenced directly, so a missing
     * or changed class shows up as an error caught in resolveSurface.
     */
    private static final String GUN_OPERATOR = "com.tacz.guns.api.entity.IGunOperator";
    private static final String I_GUN = "com.tacz.guns.api.item.IGun";
    private static final String RELOAD_STATE = "com.tacz.guns.api.entity.ReloadState";
    private static final String GUN_ITEM_BUILDER = "com.tacz.guns.api.item.builder.GunItemBuilder";
    private static final String AMMO_ITEM_BUILDER = "com.tacz.guns.api.item.builder.AmmoItemBuilder";

    /**
     * All three are volatile so the unsynchronized call paths see what resolveSurface published;
     * ready becomes true only after every lookup has succeeded.
     */
    private volatile boolean initialized;
    private volatile boolean ready;
    /**
     * Starts as "not-initialized" and is set by resolveSurface. Later failures overwrite it with a
     * prefix plus the lowercased root exception name, e.g.
     * "runtime-shoot-error:nullpointerexception".
     */
    private volatile String status = "not-initialized";

    /**
     * Written only inside resolveSurface and used only after ready is seen true. fromLivingEntity,
     * getIGunOrNull and both builder create methods are invoked with a null receiver; the rest run
     * on an operator, gun or builder instance.
     */
    private Method fromLivingEntity;
    private Method getGunOrNull;
    private Method getGunId;
    private Method getCurrentAmmoCount;
    private Method getRpm;
    private Method hasBulletInBarrel;
    private Method initialData;
    private Method draw;
    private Method aim;
    private Method reload;
    private Method cancelReload;
    private Method bolt;
    private Method fireSelect;
    private Method shoot;
    private Method getSynShootCooldown;
    private Method getSynDrawCooldown;
    private Method getSynReloadState;
    private Method getSynAimingProgress;
    private Method getSynIsAiming;
    private Method getSynIsBolting;
    private Method reloadStateGetType;
    private Method gunBuilderCreate;
    private Method gunBuilderSetId;
    private Method gunBuilderSetAmmoCount;
    private Method gunBuilderBuild;
    private Method ammoBuilderCreate;
    private Method ammoBuilderSetId;
    private Method ammoBuilderSetCount;
    private Method ammoBuilderBuild;

    private TaczNpcWeaponBridge() {
    }

    public static TaczNpcWeaponBridge bridge() {
        return INSTANCE;
    }

    /**
     * Idempotent: the initialized flag makes every call after the first a no-op, whether the first
     * one succeeded or failed.
     */
    public static synchronized void initialize() {
        INSTANCE.resolveSurface();
    }

    private synchronized void resolveSurface() {
        if (initialized) {
            return;
        }
        // Set before the attempt, so a failed resolution is not retried by later initialize()
        // calls and ready stays false.
        initialized = true;
        // The first missing class or method throws and jumps to the catch, which can leave some
        // handles assigned while ready is still false.
        try {
            ClassLoader loader = TaczNpcWeaponBridge.class.getClassLoader();
            // Passing false to Class.forName loads the class without running its static
            // initializer at this point.
            Class<?> operator = Class.forName(GUN_OPERATOR, false, loader);
            Class<?> gun = Class.forName(I_GUN, false, loader);
            Class<?> reloadState = Class.forName(RELOAD_STATE, false, loader);
            Class<?> gunBuilder = Class.forName(GUN_ITEM_BUILDER, false, loader);
            Class<?> ammoBuilder = Class.forName(AMMO_ITEM_BUILDER, false, loader);
            fromLivingEntity = operator.getMethod("fromLivingEntity", LivingEntity.class);
            getGunOrNull = gun.getMethod("getIGunOrNull", ItemStack.class);
            getGunId = gun.getMethod("getGunId", ItemStack.class);
            getCurrentAmmoCount = gun.getMethod("getCurrentAmmoCount", ItemStack.class);
            getRpm = gun.getMethod("getRPM", ItemStack.class);
            hasBulletInBarrel = gun.getMethod("hasBulletInBarrel", ItemStack.class);
            initialData = operator.getMethod("initialData");
            draw = operator.getMethod("draw", Supplier.class);
            aim = operator.getMethod("aim", boolean.class);
            reload = operator.getMethod("reload");
            cancelReload = operator.getMethod("cancelReload");
            bolt = operator.getMethod("bolt");
            fireSelect = operator.getMethod("fireSelect");
            shoot = operator.getMethod("shoot", Supplier.class, Supplier.class);
            getSynShootCooldown = operator.getMethod("getSynShootCoolDown");
            getSynDrawCooldown = operator.getMethod("getSynDrawCoolDown");
            getSynReloadState = operator.getMethod("getSynReloadState");
            getSynAimingProgress = operator.getMethod("getSynAimingProgress");
            getSynIsAiming = operator.getMethod("getSynIsAiming");
            getSynIsBolting = operator.getMethod("getSynIsBolting");
            reloadStateGetType = reloadState.getMethod("getStateType");
            gunBuilderCreate = gunBuilder.getMethod("create");
            gunBuilderSetId = gunBuilder.getMethod("setId", ResourceLocation.class);
            gunBuilderSetAmmoCount = gunBuilder.getMethod("setAmmoCount", int.class);
            gunBuilderBuild = gunBuilder.getMethod("build");
            ammoBuilderCreate = ammoBuilder.getMethod("create");
            ammoBuilderSetId = ammoBuilder.getMethod("setId", ResourceLocation.class);
            ammoBuilderSetCount = ammoBuilder.getMethod("setCount", int.class);
            ammoBuilderBuild = ammoBuilder.getMethod("build");
            // ready is written after every handle is assigned, so the volatile write makes those
            // handles visible to any thread that later reads ready as true.
            ready = true;
            status = "ready:living-entity-operator";
            ZombieApocalypseMod.LOGGER.info("TaCZ NPC weapon bridge ready: LivingEntity operator + gun/ammo builders validated");
        } catch (Exception | LinkageError error) {
            ready = false;
            status = "surface-error:" + error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.error("TaCZ NPC weapon control surface is incompatible", error);
        }
    }

    @Override
    public boolean ready() {
        return ready;
    }

    @Override
    public String status() {
        return status;
    }

    /**
     * Chains create, setId, optional setAmmoCount and build, taking each setter's return value as
     * the next receiver. A negative magazineAmmo, e.g. -1, skips setAmmoCount entirely, while 0
     * sets an empty magazine.
     */
    public ItemStack createGun(ResourceLocation gunId, int magazineAmmo) {
        if (!ready || gunId == null) {
            return ItemStack.f_41583_;
        }
        try {
            Object builder = gunBuilderCreate.invoke(null);
            builder = gunBuilderSetId.invoke(builder, gunId);
            if (magazineAmmo >= 0) {
                builder = gunBuilderSetAmmoCount.invoke(builder, magazineAmmo);
            }
            Object built = gunBuilderBuild.invoke(builder);
            // Any build result that is not an ItemStack is mapped to ItemStack.f_41583_.
            return built instanceof ItemStack stack ? stack : ItemStack.f_41583_;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            status = "runtime-gun-build-error:" + rootName(error);
            return ItemStack.f_41583_;
        }
    }

    public ItemStack createAmmo(ResourceLocation ammoId, int count) {
        // Unlike createGun, a count of zero or less is rejected up front and leaves status
        // unchanged.
        if (!ready || ammoId == null || count <= 0) {
            return ItemStack.f_41583_;
        }
        try {
            Object builder = ammoBuilderCreate.invoke(null);
            builder = ammoBuilderSetId.invoke(builder, ammoId);
            builder = ammoBuilderSetCount.invoke(builder, count);
            Object built = ammoBuilderBuild.invoke(builder);
            return built instanceof ItemStack stack ? stack : ItemStack.f_41583_;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            status = "runtime-ammo-build-error:" + rootName(error);
            return ItemStack.f_41583_;
        }
    }

    @Override
    public boolean isGun(ItemStack stack) {
        // Cheap checks run before reflection; a stack for which m_41619_() is true is rejected
        // without an external call.
        if (!ready || stack == null || stack.m_41619_()) {
            return false;
        }
        try {
            return getGunOrNull.invoke(null, stack) != null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            // Failures here return false without touching status, so errors during gun detection
            // leave no trace.
            return false;
        }
    }

    /**
     * Looks up the gun interface again after isGun. A ResourceLocation id is rendered with
     * toString and any other value with String.valueOf, so a null id gives "null".
     */
    public String gunId(ItemStack stack) {
        if (!isGun(stack)) {
            return "none";
        }
        try {
            Object gun = getGunOrNull.invoke(null, stack);
            Object idValue = getGunId.invoke(gun, stack);
            return idValue instanceof ResourceLocation id ? id.toString() : String.valueOf(idValue);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            return "none";
        }
    }

    @Override
    public boolean initialize(LivingEntity shooter) {
        // Refuses when shooter.m_9236_().f_46443_ is true; canControl applies the same test to
        // every action, but inspect does not.
        if (!ready || shooter == null || shooter.m_9236_().f_46443_) {
            return false;
        }
        return invokeVoid(shooter, initialData);
    }

    @Override
    public NpcWeaponSnapshot inspect(LivingEntity shooter) {
        if (!ready || shooter == null) {
            return NpcWeaponSnapshot.unavailable();
        }
        ItemStack stack = shooter.m_21205_();
        if (!isGun(stack)) {
            // For a non-gun this snapshot passes true then false as its first two flags, which
            // keeps it distinct from unavailable(), used when the bridge or operator cannot be
            // reached.
            return new NpcWeaponSnapshot(true, false, "none", 0, 0, false, false, 0.0F, false, 0L, NpcReloadState.NOT_RELOADING);
        }
        try {
            Object operator = operator(shooter);
            Object gun = getGunOrNull.invoke(null, stack);
            // fromLivingEntity may return null for an entity, and that is treated like an
            // unavailable bridge.
            if (operator == null || gun == null) {
                return NpcWeaponSnapshot.unavailable();
            }
            Object idValue = getGunId.invoke(gun, stack);
            String gunId = idValue instanceof ResourceLocation id ? id.toString() : String.valueOf(idValue);
            int ammo = intValue(getCurrentAmmoCount.invoke(gun, stack));
            // A negative rpm is clamped to 0, and ammo is clamped the same way when the snapshot
            // is built, e.g. -1 becomes 0.
            int rpm = Math.max(0, intValue(getRpm.invoke(gun, stack)));
            boolean chambered = boolValue(hasBulletInBarrel.invoke(gun, stack));
            boolean aiming = boolValue(getSynIsAiming.invoke(operator));
            float aimingProgress = floatValue(getSynAimingProgress.invoke(operator));
            boolean bolting = boolValue(getSynIsBolting.invoke(operator));
            long cooldown = longValue(getSynShootCooldown.invoke(operator));
            Object externalReloadState = getSynReloadState.invoke(operator);
            // Stays UNKNOWN when the synced reload state is null; otherwise the state type's
            // toString is mapped through fromExternalName.
            NpcReloadState reloadState = NpcReloadState.UNKNOWN;
            if (externalReloadState != null) {
                Object type = reloadStateGetType.invoke(externalReloadState);
                reloadState = NpcReloadState.fromExternalName(type == null ? null : type.toString());
            }
            return new NpcWeaponSnapshot(true, true, gunId, Math.max(0, ammo), rpm, chambered, aiming, aimingProgress, bolting, cooldown, reloadState);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            status = "runtime-read-error:" + rootName(error);
            return NpcWeaponSnapshot.unavailable();
        }
    }

    @Override
    public boolean draw(LivingEntity shooter) {
        if (!canControl(shooter)) {
            return false;
        }
        // The cast gives the method reference a Supplier target type for the Object varargs. The
        // supplier reads shooter.m_21205_() each time the operator calls it, not once now.
        return invokeVoid(shooter, draw, (Supplier<ItemStack>) shooter::m_21205_);
    }

    @Override
    public boolean aim(LivingEntity shooter, boolean aiming) {
        if (!canControl(shooter)) {
            return false;
        }
        // The boolean is autoboxed into the argument array passed to the reflective call.
        return invokeVoid(shooter, aim, aiming);
    }

    @Override
    public boolean reload(LivingEntity shooter) {
        if (!canControl(shooter)) {
            return false;
        }
        return invokeVoid(shooter, reload);
    }

    @Override
    public boolean cancelReload(LivingEntity shooter) {
        if (!canControl(shooter)) {
            return false;
        }
        return invokeVoid(shooter, cancelReload);
    }

    @Override
    public boolean bolt(LivingEntity shooter) {
        if (!canControl(shooter)) {
            return false;
        }
        return invokeVoid(shooter, bolt);
    }

    @Override
    public boolean fireSelect(LivingEntity shooter) {
        if (!canControl(shooter)) {
            return false;
        }
        return invokeVoid(shooter, fireSelect);
    }

    @Override
    public NpcShotResult shoot(LivingEntity shooter, float absolutePitch, float absoluteYaw) {
        if (!canControl(shooter)) {
            // With the bridge ready, every other refusal, whether a null shooter, the f_46443_
            // case or a non-gun, reports NOT_GUN. Otherwise it reports BRIDGE_UNAVAILABLE.
            return ready ? NpcShotResult.NOT_GUN : NpcShotResult.BRIDGE_UNAVAILABLE;
        }
        try {
            Object operator = operator(shooter);
            if (operator == null) {
                return NpcShotResult.BRIDGE_UNAVAILABLE;
            }
            // Fixed angles are wrapped in constant suppliers because the external shoot method
            // takes Supplier arguments.
            Supplier<Float> pitch = () -> absolutePitch;
            Supplier<Float> yaw = () -> absoluteYaw;
            Object result = shoot.invoke(operator, pitch, yaw);
            // The result is matched by its toString name; a null result passes null to
            // fromExternalName.
            return NpcShotResult.fromExternalName(result == null ? null : result.toString());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            status = "runtime-shoot-error:" + rootName(error);
            return NpcShotResult.ERROR;
        }
    }

    /**
     * Shared gate for all actions: the bridge must be ready, the shooter non-null with f_46443_
     * false, and its m_21205_ stack must be a gun.
     */
    private boolean canControl(LivingEntity shooter) {
        return ready && shooter != null && !shooter.m_9236_().f_46443_ && isGun(shooter.m_21205_());
    }

    private Object operator(LivingEntity shooter) throws ReflectiveOperationException {
        return fromLivingEntity.invoke(null, shooter);
    }

    /**
     * Returns true whenever the external method returns normally, whatever it did internally; a
     * null operator returns false without changing status.
     */
    private boolean invokeVoid(LivingEntity shooter, Method method, Object... args) {
        try {
            Object operator = operator(shooter);
            if (operator == null) {
                return false;
            }
            // Exceptions thrown inside the external method arrive wrapped in
            // InvocationTargetException, which the ReflectiveOperationException catch covers.
            method.invoke(operator, args);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            status = "runtime-action-error:" + rootName(error);
            return false;
        }
    }

    /**
     * These converters turn null or an unexpected type into zero, or false in boolValue's case,
     * instead of throwing.
     */
    private static int intValue(Object value) {
        return value instanceof Number number ? number.intValue() : 0;
    }

    private static long longValue(Object value) {
        return value instanceof Number number ? number.longValue() : 0L;
    }

    private static float floatValue(Object value) {
        return value instanceof Number number ? number.floatValue() : 0.0F;
    }

    private static boolean boolValue(Object value) {
        return value instanceof Boolean bool && bool;
    }

    /**
     * Unwraps one level of InvocationTargetException, so a wrapped IllegalStateException yields
     * "illegalstateexception"; any other error reports its own class name.
     */
    private static String rootName(Throwable error) {
        Throwable root = error;
        if (root instanceof InvocationTargetException invocation && invocation.getCause() != null) {
            root = invocation.getCause();
        }
        return root.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }
}
