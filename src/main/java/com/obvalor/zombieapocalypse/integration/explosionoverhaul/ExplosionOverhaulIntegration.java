/*
 * Turns an explosion into one acoustic NoiseEvent whose strength follows the power that a
 * reflected interface reports for it. activate() must succeed first: it resolves the interface and
 * its getPower method into volatile fields and sets the active flag, and until then
 * emitExplosionNoise does nothing. Each emit attempt passes through a shared runtime guard, which
 * hears of every success and every caught failure. The failure result decides the log level, while
 * the last power, the last radius and a counter feed the status string.
 */
package com.obvalor.zombieapocalypse.integration.explosionoverhaul;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.IntegrationRuntimeGuard;
import com.obvalor.zombieapocalypse.integration.ModIntegration;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

/**
 * Optional Explosion Overhaul compatibility.
 *
 * Explosion Overhaul classes are resolved by reflection only when the bridge is
 * activated. The explosion power is read through the mod's IExplosionPower API
 * and turned into a single NoiseEvent whose radius, intensity and duration scale
 * with that power.
 *
 * Every reflected API access runs through a shared failure circuit. After
 * repeated compatibility failures the bridge stops forwarding, while regular ZA
 * explosion acoustics remain active.
 */
public final class ExplosionOverhaulIntegration implements ModIntegration {
    private static final ExplosionOverhaulIntegration INSTANCE = new ExplosionOverhaulIntegration();
    private static final String POWER_INTERFACE = "com.vinlanx.explosionoverhaul.api.IExplosionPower";

    /**
     * Counts explosions that produced a noise event; resetRuntimeState leaves it untouched, so it
     * keeps growing across resets.
     */
    private final AtomicLong capturedExplosions = new AtomicLong();
    private final IntegrationRuntimeGuard runtimeGuard =
            new IntegrationRuntimeGuard("explosionoverhaul", 3);
    /**
     * Both stay null until activate() succeeds, and emitExplosionNoise checks them again before
     * use.
     */
    private volatile Class<?> powerInterface;
    private volatile Method getPower;
    private volatile boolean active;
    private volatile String status = "inactive";
    private volatile float lastPower;
    private volatile double lastAcousticRadius;

    private ExplosionOverhaulIntegration() {
    }

    public static ExplosionOverhaulIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return "explosionoverhaul";
    }

    @Override
    public String displayName() {
        return "Explosion Overhaul";
    }

    @Override
    public boolean required() {
        return false;
    }

    @Override
    public void activate() {
        try {
            ClassLoader loader = getClass().getClassLoader();
            // Loads without initializing the class, so its static initializers don't run here; a
            // missing class throws ClassNotFoundException, which the catch below handles.
            powerInterface = Class.forName(POWER_INTERFACE, false, loader);
            // getMethod only finds public methods, so getPower must be public on the interface.
            getPower = powerInterface.getMethod("getPower");
            active = true;
            status = "IExplosionPower-active";
        } catch (Exception | LinkageError error) {
            active = false;
            status = "api-unavailable:" + error.getClass().getSimpleName();
            // Rethrown so the caller learns that activation failed; active is already false, so
            // later emit calls just return false.
            throw new IllegalStateException("Explosion Overhaul power API unavailable", error);
        }
    }

    public boolean emitExplosionNoise(ServerLevel level, Explosion explosion) {
        if (!active
                || !runtimeGuard.allow()
                || level == null
                || explosion == null
                || !ApocalypseConfig.VALUES.explosionOverhaulIntegrationEnabled.get()) {
            return false;
        }

        // Each volatile field is read once into a local so the null check and the later invoke see
        // the same value.
        Method method = getPower;
        Class<?> type = powerInterface;
        // Explosions that don't implement the interface are skipped quietly: no failure is
        // recorded and the guard hears of no success.
        if (method == null || type == null || !type.isInstance(explosion)) {
            return false;
        }

        try {
            Object value = method.invoke(explosion);
            // A non-numeric, non-finite or non-positive power also returns false without touching
            // the guard.
            if (!(value instanceof Number number)) {
                return false;
            }
            float power = number.floatValue();
            if (!Float.isFinite(power) || power <= 0.0F) {
                return false;
            }

            // For power 4: radius 36+48=84, intensity 0.62+0.38=1.0 and duration 112+48=160, all
            // inside their bounds. At power 0.5 the floors take over (48, 0.72, 120), and the
            // ceilings are reached near power 23.7 for radius, 17.2 for intensity and 15.7 for
            // duration.
            double radius = clamp(36.0D + power * 12.0D, 48.0D, 320.0D);
            float intensity = (float) clamp(0.62D + power * 0.095D, 0.72D, 2.25D);
            int duration = (int) Math.round(clamp(112.0D + power * 12.0D, 120.0D, 300.0D));
            Vec3 center = explosion.getPosition();
            BlockPos pos = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
            NoiseApi.emit(level, new NoiseEvent(
                    pos,
                    intensity,
                    radius,
                    NoiseEvent.Source.EXPLOSION,
                    duration,
                    9,
                    null
            ));
            // Stats and the guard's success are recorded only after NoiseApi.emit returns, so an
            // event that throws while emitting counts as a failure instead.
            lastPower = power;
            lastAcousticRadius = radius;
            capturedExplosions.incrementAndGet();
            runtimeGuard.success();
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            IntegrationRuntimeGuard.Failure failure = runtimeGuard.recordFailure(error);
            status = "runtime-error:" + error.getClass().getSimpleName();
            // The error line is written only for the failure that opened the circuit; other
            // failures log as warnings when the guard asks, otherwise at debug level with the
            // running count and threshold.
            if (failure.openedNow()) {
                ZombieApocalypseMod.LOGGER.error(
                        "Explosion Overhaul compatibility circuit opened after {} consecutive failures; generic ZA explosion acoustics remain active",
                        failure.consecutiveFailures(),
                        error
                );
            } else if (failure.shouldWarn()) {
                ZombieApocalypseMod.LOGGER.warn(
                        "Explosion Overhaul compatibility could not read explosion power; using ZA fallback",
                        error
                );
            } else {
                ZombieApocalypseMod.LOGGER.debug(
                        "Explosion Overhaul compatibility runtime failure ({}/{})",
                        failure.consecutiveFailures(),
                        runtimeGuard.failureThreshold(),
                        error
                );
            }
            return false;
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public String status() {
        // lastRadius is formatted with Locale.ROOT so the decimal separator is a dot whatever the
        // server locale.
        return status
                + ", enabled=" + ApocalypseConfig.VALUES.explosionOverhaulIntegrationEnabled.get()
                + ", " + runtimeGuard.status()
                + ", captured=" + capturedExplosions.get()
                + ", lastPower=" + lastPower
                + ", lastRadius=" + String.format(Locale.ROOT, "%.1f", lastAcousticRadius);
    }

    @Override
    public void resetRuntimeState() {
        runtimeGuard.reset();
        lastPower = 0.0F;
        lastAcousticRadius = 0.0D;
        // After a failed activation the api-unavailable status is kept; only an active bridge gets
        // its ready status back, which also clears any runtime-error text.
        if (active) {
            status = "IExplosionPower-active";
        }
    }
}
