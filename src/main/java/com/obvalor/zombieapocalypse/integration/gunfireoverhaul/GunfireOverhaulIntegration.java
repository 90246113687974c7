/*
 * Forwards a gunshot fired by a living entity to an optional external gunfire handler found by
 * reflection. activate() must succeed first: it looks up an ammo-id reader, an ammo-to-caliber
 * mapper and a gunfire dispatcher, then marks the bridge active. forwardExternalGunshot checks its
 * gates and uses a shared per-shooter tick map to drop a second shot from the same shooter in the
 * same game tick. It then turns the gun stack into a caliber string and passes the level, the
 * shooter, a position and the caliber to the dispatcher. A runtime guard records each success or
 * caught failure, and the counters appear in the status string.
 */
package com.obvalor.zombieapocalypse.integration.gunfireoverhaul;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.IntegrationRuntimeGuard;
import com.obvalor.zombieapocalypse.integration.ModIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Optional Gunfire Overhaul compatibility.
 *
 * Forwards externally fired TaCZ shots to Gunfire Overhaul. The bridge uses
 * reflection to call Gunfire Overhaul's TaCZ ammo-to-caliber mapping and its
 * server gunfire dispatcher; these are resolved only when the bridge is
 * activated.
 *
 * At most one shot per shooter and tick is forwarded. After repeated forwarding
 * failures the bridge stops forwarding, while ZA's own gunshot acoustics
 * continue.
 */
public final class GunfireOverhaulIntegration implements ModIntegration {
    private static final GunfireOverhaulIntegration INSTANCE = new GunfireOverhaulIntegration();
    private static final String TACZ_HANDLER =
            "com.vinlanx.gunfireoverhaul.TacZIntegrationHandler";
    private static final String SERVER_HANDLER =
            "com.vinlanx.gunfireoverhaul.ServerGunfireHandler";

    /**
     * Maps a shooter id to the game tick of its last forward attempt; the entry is written before
     * the reflective calls run, so a failed attempt still blocks a retry in the same tick.
     */
    private final Map<UUID, Long> lastForwardedTick = new ConcurrentHashMap<>();
    private final AtomicLong forwardedShots = new AtomicLong();
    private final AtomicLong skippedDuplicates = new AtomicLong();
    private final AtomicLong unresolvedCalibers = new AtomicLong();
    private final IntegrationRuntimeGuard runtimeGuard =
            new IntegrationRuntimeGuard("gunfireoverhaul", 3);

    private volatile Method getAmmoId;
    private volatile Method mapAmmoToCaliber;
    private volatile Method handleGunfireEvent;
    private volatile boolean active;
    private volatile String status = "inactive";
    /**
     * Long.MIN_VALUE marks that no prune has happened yet, so the first call to prune always runs.
     */
    private volatile long lastPruneTick = Long.MIN_VALUE;

    private GunfireOverhaulIntegration() {
    }

    public static GunfireOverhaulIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return "gunfireoverhaul";
    }

    @Override
    public String displayName() {
        return "Gunfire Overhaul";
    }

    @Override
    public boolean required() {
        return false;
    }

    @Override
    public void activate() {
        try {
            ClassLoader loader = getClass().getClassLoader();
            Class<?> taczHandler = Class.forName(TACZ_HANDLER, false, loader);
            Class<?> serverHandler = Class.forName(SERVER_HANDLER, false, loader);
            // The two lookups on the first handler use getDeclaredMethod with setAccessible, which
            // also reaches non-public methods; the dispatcher is looked up with getMethod, so it
            // must be public.
            getAmmoId = taczHandler.getDeclaredMethod("getAmmoId", ItemStack.class);
            getAmmoId.setAccessible(true);
            mapAmmoToCaliber = taczHandler.getDeclaredMethod("mapAmmoToCaliber", ResourceLocation.class);
            mapAmmoToCaliber.setAccessible(true);
            handleGunfireEvent = serverHandler.getMethod(
                    "handleGunfireEvent",
                    Level.class,
                    LivingEntity.class,
                    Vec3.class,
                    String.class
            );
            active = true;
            status = "external-shot-bridge-active";
        } catch (Exception | LinkageError error) {
            active = false;
            status = "api-unavailable:" + error.getClass().getSimpleName();
            // Rethrowing tells the caller that activation failed, while active stays false so
            // forwarding calls return false at once.
            throw new IllegalStateException("Gunfire Overhaul TaCZ/server bridge unavailable", error);
        }
    }

    public boolean forwardExternalGunshot(LivingEntity shooter, ItemStack gunStack) {
        if (!active
                || !runtimeGuard.allow()
                || shooter == null
                || gunStack == null
                || gunStack.m_41619_()
                || !ApocalypseConfig.VALUES.gunfireOverhaulIntegrationEnabled.get()) {
            return false;
        }

        Level level = shooter.m_9236_();
        if (level == null || level.m_5776_()) {
            return false;
        }

        long tick = level.m_46467_();
        UUID shooterId = shooter.m_20148_();
        // put returns the earlier tick, and the comparison unboxes it, so equal numbers match even
        // when the Long objects differ. Two calls at tick 500 for one shooter forward the first
        // and count the second as a duplicate.
        Long previous = lastForwardedTick.put(shooterId, tick);
        if (previous != null && previous == tick) {
            skippedDuplicates.incrementAndGet();
            return false;
        }
        // Pruning only runs on calls that passed the duplicate check.
        prune(tick);

        try {
            // All three methods are invoked with a null receiver, so they must be static; an
            // instance method would throw here and be counted as a guard failure.
            Object ammo = getAmmoId.invoke(null, gunStack);
            // An unknown ammo id or a blank caliber counts as unresolved rather than as a failure,
            // and the guard hears of no success either.
            if (!(ammo instanceof ResourceLocation ammoId)) {
                unresolvedCalibers.incrementAndGet();
                return false;
            }
            Object mapped = mapAmmoToCaliber.invoke(null, ammoId);
            if (!(mapped instanceof String caliber) || caliber.isBlank()) {
                unresolvedCalibers.incrementAndGet();
                return false;
            }

            // Shots are counted and reported to the guard only after the dispatcher returns
            // normally; an exception it throws reaches the catch wrapped in
            // InvocationTargetException.
            handleGunfireEvent.invoke(null, level, shooter, shooter.m_20182_(), caliber);
            forwardedShots.incrementAndGet();
            runtimeGuard.success();
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            IntegrationRuntimeGuard.Failure failure = runtimeGuard.recordFailure(error);
            status = "runtime-error:" + error.getClass().getSimpleName();
            // The error line is written once, for the failure that opens the circuit; otherwise
            // the guard decides between a warning and a debug line carrying the count and
            // threshold.
            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.error(
                        "Gunfire Overhaul compatibility circuit opened after {} consecutive failures; ZA gunshot acoustics continue without external forwarding",
                        failure.consecutiveFailures(),
                        error
                );
            } else if (failure.shouldWarn()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Gunfire Overhaul compatibility failed to forward an external TaCZ shot",
                        error
                );
            } else {
                ZombieApocalypseMod.LOGGER.debug(
                        "Gunfire Overhaul forwarding failure ({}/{})",
                        failure.consecutiveFailures(),
                        runtimeGuard.failureThreshold(),
                        error
                );
            }
            return false;
        }
    }

    // Drops stale per-shooter entries, at most once every 200 ticks.
    private void prune(long tick) {
        long last = lastPruneTick;
        // After a prune at tick 1000, calls from 1000 through 1199 return early, and a call at
        // 1200 removes entries whose last forward was before tick 1000. A tick lower than the last
        // prune gives a negative difference and also skips.
        if (last != Long.MIN_VALUE && tick - last < 200L) {
            return;
        }
        lastPruneTick = tick;
        lastForwardedTick.entrySet().removeIf(entry -> tick - entry.getValue() > 200L);
    }

    public void forget(UUID shooterId) {
        // The null check is needed because ConcurrentHashMap.remove throws on a null key. Removing
        // a shooter lets its next shot be forwarded even in the same tick.
        if (shooterId != null) {
            lastForwardedTick.remove(shooterId);
        }
    }

    @Override
    public String status() {
        return status
                + ", enabled=" + ApocalypseConfig.VALUES.gunfireOverhaulIntegrationEnabled.get()
                + ", " + runtimeGuard.status()
                + ", forwarded=" + forwardedShots.get()
                + ", duplicateSkips=" + skippedDuplicates.get()
                + ", unresolvedCalibers=" + unresolvedCalibers.get();
    }

    @Override
    public void resetRuntimeState() {
        runtimeGuard.reset();
        // Clears the duplicate map and the prune marker but keeps the three counters, so status()
        // reports totals across resets; the ready status comes back only when activation had
        // succeeded.
        lastForwardedTick.clear();
        lastPruneTick = Long.MIN_VALUE;
        if (active) {
            status = "external-shot-bridge-active";
        }
    }
}
