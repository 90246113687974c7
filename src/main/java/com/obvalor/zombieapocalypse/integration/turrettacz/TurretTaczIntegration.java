/*
 * Connects Turret TaCZ turrets to the mod in two ways. On each living tick it reads a turret's
 * shot counter through reflection and forwards every new shot to
 * TaczIntegration.captureExternalGunshot. When an infected is hurt by a turret, it can make the
 * infected target that turret. activate must succeed first: it resolves the turret class and two
 * methods and registers both listeners. lastShotSequence keeps the last counter seen per turret,
 * so only the increase between ticks counts as shots. Tick read failures are recorded in
 * runtimeGuard, whose allow() gates the tick handler.
 */
package com.obvalor.zombieapocalypse.integration.turrettacz;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.integration.IntegrationRuntimeGuard;
import com.obvalor.zombieapocalypse.integration.ModIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class TurretTaczIntegration implements ModIntegration {

    private static final TurretTaczIntegration INSTANCE = new TurretTaczIntegration();
    private static final String TURRET_CLASS = "com.core.turrettacz.entity.AbstractTurretEntity";

    /**
     * Weak keys let entries for discarded entities drop out; the synchronized wrapper makes each
     * put and clear synchronized.
     */
    private final Map<LivingEntity, Integer> lastShotSequence = Collections.synchronizedMap(new WeakHashMap<>());
    private final AtomicLong observedShots = new AtomicLong();
    /**
     * Shots beyond the per-tick cap, which are counted here but never forwarded.
     */
    private final AtomicLong cappedCatchupShots = new AtomicLong();
    private final AtomicLong retaliations = new AtomicLong();
    private final AtomicLong blockedRetaliations = new AtomicLong();
    /**
     * Consulted only by the tick handler; onLivingHurt does not check it.
     */
    private final IntegrationRuntimeGuard runtimeGuard = new IntegrationRuntimeGuard("turrettacz", 3);

    private volatile Class<?> turretClass;
    private volatile Method getShotSequenceMethod;
    private volatile Method getGunMethod;
    private volatile boolean active;
    private volatile String state = "not-initialized";

    private TurretTaczIntegration() {
    }

    public static TurretTaczIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return "turrettacz";
    }

    @Override
    public String displayName() {
        return "Turret TaCZ";
    }

    @Override
    public boolean required() {
        return false;
    }

    @Override
    public synchronized void activate() {
        if (active) {
            return;
        }

        try {
            // Unlike the TaCZ Tweaks bridge, a missing surface is fatal here: the state is
            // recorded and an exception is rethrown, and active stays false, so a later activate
            // call retries.
            turretClass = Class.forName(TURRET_CLASS, false, getClass().getClassLoader());
            getShotSequenceMethod = turretClass.getMethod("getShotSequence");
            getGunMethod = turretClass.getMethod("getGun");
            MinecraftForge.EVENT_BUS.addListener(this::onLivingTick);
            MinecraftForge.EVENT_BUS.addListener(this::onLivingHurt);
            active = true;
            state = ApocalypseConfig.VALUES.turretTaczIntegrationEnabled.get()
                    ? "shot-sequence+retaliation-active" : "shot-sequence+retaliation-bound/disabled";
        } catch (Exception | LinkageError error) {
            state = "surface-error:" + error.getClass().getSimpleName();
            throw new IllegalStateException(
                    "Turret TaCZ is present but its expected 0.8.x public surface changed", error);
        }
    }

    private void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!active || !runtimeGuard.allow()) {
            return;
        }
        LivingEntity living = event.getEntity();
        // isTurret is false until turretClass has been bound.
        if (living.m_9236_().f_46443_ || !isTurret(living)) {
            return;
        }
        try {
            Object raw = getShotSequenceMethod.invoke(living);
            // A non-numeric result skips the tick without touching the map or the guard.
            if (!(raw instanceof Number number)) {
                return;
            }
            int current = number.intValue();
            // Keep tracking the sequence while disabled so re-enabling doesn't replay old shots.
            if (!ApocalypseConfig.VALUES.turretTaczIntegrationEnabled.get()
                    || !ApocalypseConfig.VALUES.turretTaczGunfireIntegrationEnabled.get()) {
                lastShotSequence.put(living, current);
                return;
            }
            // put returns the prior value. The first sighting only stores a baseline, and a
            // counter that stays the same or goes down only rebases.
            Integer previous = lastShotSequence.put(living, current);
            if (previous == null || current <= previous) {
                return;
            }

            // Shots fired since the last tick, limited to the configured catch-up cap.
            long deltaLong = (long) current - previous;
            int cap = ApocalypseConfig.VALUES.turretTaczMaxCatchupShotsPerTick.get();
            int delta = (int) Math.min(Math.max(0L, deltaLong), cap);
            if (deltaLong > cap) {
                cappedCatchupShots.addAndGet(deltaLong - cap);
            }
            // With a cap of 0 or less, delta is 0, so nothing is forwarded, although the dropped
            // count still grows.
            if (delta <= 0) {
                return;
            }
            // This default stack is used when getGun returns null or a non-ItemStack; the shots
            // are still forwarded.
            ItemStack gun = ItemStack.f_41583_;
            Object stack = getGunMethod.invoke(living);
            if (stack instanceof ItemStack itemStack) {
                gun = itemStack;
            }
            for (int i = 0; i < delta; i++) {
                // observedShots counts only the captures that report true.
                if (TaczIntegration.bridge().captureExternalGunshot(living, gun)) {
                    observedShots.incrementAndGet();
                }
            }
            // success is recorded only after the full forwarding path; the earlier returns skip
            // it.
            runtimeGuard.success();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            IntegrationRuntimeGuard.Failure failure = runtimeGuard.recordFailure(error);
            state = "runtime-read-error:" + error.getClass().getSimpleName();
            // Logs at warn level when this failure opens the circuit, and at debug level for other
            // failures.
            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Turret TaCZ runtime circuit opened after {} consecutive read failures; turret gunfire capture is disabled for this session",
                        failure.consecutiveFailures(), error);
            } else {
                ZombieApocalypseMod.LOGGER.debug("Could not read Turret TaCZ shot state", error);
            }
        }
    }

    private void onLivingHurt(LivingHurtEvent event) {
        if (!active || !ApocalypseConfig.VALUES.turretTaczIntegrationEnabled.get()
                || !ApocalypseConfig.VALUES.turretTaczRetaliationEnabled.get()
                || event.getAmount() <= 0.0F
                || !(event.getEntity() instanceof AbstractInfected infected)
                || infected.m_9236_().f_46443_
                || infected.m_5448_() != null) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        // The damage source's attacker must be a living turret entity that passes m_6084_.
        if (!(attacker instanceof LivingEntity turret) || !isTurret(turret) || !turret.m_6084_()) {
            return;
        }
        // Retaliate only against turrets within range and line of sight.
        double max = ApocalypseConfig.VALUES.turretTaczRetaliationMaxRange.get();
        if (infected.m_20280_(turret) > max * max || !infected.m_142582_(turret)) {
            blockedRetaliations.incrementAndGet();
            return;
        }
        // rememberTarget is called on the turret before it is passed to m_6710_.
        infected.rememberTarget(turret);
        infected.m_6710_(turret);
        retaliations.incrementAndGet();
    }

    private boolean isTurret(Entity entity) {
        // Copies the volatile field once so the null check and isInstance use the same value.
        Class<?> type = turretClass;
        return type != null && type.isInstance(entity);
    }

    @Override
    public String status() {
        if (!loaded()) {
            return "not-installed";
        }
        // Example output: "shot-sequence+retaliation-active <guard status> shots=12
        // catchup-dropped=0 retaliations=3 los/range-blocked=1".
        return String.format(Locale.ROOT, "%s %s shots=%d catchup-dropped=%d retaliations=%d los/range-blocked=%d",
                state, runtimeGuard.status(), observedShots.get(), cappedCatchupShots.get(), retaliations.get(), blockedRetaliations.get());
    }

    @Override
    public void resetRuntimeState() {
        // The cumulative counters are kept; only the guard and the sequence baselines are cleared,
        // so every turret re-baselines on its next tick.
        runtimeGuard.reset();
        lastShotSequence.clear();
        // The state is refreshed only when active, so a surface-error state from a failed activate
        // remains.
        if (active) {
            state = ApocalypseConfig.VALUES.turretTaczIntegrationEnabled.get()
                    ? "shot-sequence+retaliation-active" : "shot-sequence+retaliation-bound/disabled";
        }
    }
}
