/*
 * Groups consecutive gunshots by the same shooter in each level into windows, and turns each
 * closed window into one strategic noise event plus a combat signature record. recordShot emits
 * each shot locally right away, then extends, replaces or closes the shooter's accumulator. A
 * window also closes when tick finds it idle, or when flushShooter or flushAll is called. flush
 * picks a tier, scales radius, intensity, weight and priority by that tier, emits the strategic
 * event, hands the signature to horde combat memory and updates the static counters that
 * debugSnapshot reports.
 */
package com.obvalor.zombieapocalypse.combat.signature;

import com.obvalor.zombieapocalypse.combat.memory.HordeCombatMemoryManager;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.tacz.TaczAcousticProfile;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Aggregates same-weapon shots into semantic combat signatures.
 *
 * <p>Each shot is emitted locally right away; completed segments are emitted as
 * strategic {@link NoiseApi} events and recorded in the horde combat memory.</p>
 */
public final class CombatSignatureManager {
    /**
     * Open windows, stored per level and then per shooter UUID. Because the outer map is a
     * WeakHashMap, a level that is no longer referenced elsewhere can lose its entries without a
     * flush.
     */
    private static final Map<ServerLevel, Map<UUID, Accumulator>> ACTIVE = new WeakHashMap<>();
    /**
     * Running totals since the last clearAll, read only by debugSnapshot; lastSignature is the
     * most recently flushed signature.
     */
    private static long totalShots;
    private static long totalSignatures;
    private static long singles;
    private static long bursts;
    private static long sustained;
    private static long heavy;
    private static CombatSignature lastSignature;

    private CombatSignatureManager() {}

    public static void recordShot(ServerLevel level, LivingEntity shooter, TaczAcousticProfile profile) {
        UUID shooterId = shooter.m_20148_();
        NoiseEvent.Source source = profile.suppressed()
                ? NoiseEvent.Source.SUPPRESSED_GUNSHOT : NoiseEvent.Source.GUNSHOT;
        // The suppressed and unsuppressed priorities here (7 and 10) match the SINGLE tier
        // priorities that flush uses.
        NoiseEvent local = new NoiseEvent(
                shooter.m_20183_(),
                profile.emittedIntensity(),
                profile.emittedRadius(),
                source,
                120,
                profile.suppressed() ? 7 : 10,
                shooterId);

        // With signatures disabled, this shooter's pending window is discarded unflushed and the
        // shot goes through NoiseApi.emit instead of emitLocal.
        if (!ApocalypseConfig.VALUES.combatSignaturesEnabled.get()) {
            Map<UUID, Accumulator> pending = ACTIVE.get(level);
            if (pending != null) {
                pending.remove(shooterId);
                if (pending.isEmpty()) {
                    ACTIVE.remove(level);
                }
            }
            NoiseApi.emit(level, local);
            return;
        }

        // Only the local part is emitted per shot; the strategic part waits until the window is
        // flushed.
        NoiseApi.emitLocal(level, local);
        totalShots++;

        long now = level.m_46467_();
        Map<UUID, Accumulator> byShooter = ACTIVE.computeIfAbsent(level, ignored -> new HashMap<>());
        Accumulator current = byShooter.get(shooterId);
        int idleTicks = ApocalypseConfig.VALUES.combatSignatureIdleFlushTicks.get();
        // A last tick later than now means game time went backward, so the window cannot be
        // measured.
        boolean clockRollback = current != null && current.lastTick > now;
        // Any change of gun or suppression, an idle gap, or a large move starts a new window.
        // Example: idleTicks 40, lastTick 100, now 141 gives a gap of 41, which is over 40, so the
        // old window is flushed first.
        boolean incompatible = current != null && (
                !current.gunId.equals(profile.gunId())
                        || current.fullySuppressed != profile.suppressed()
                        || now - current.lastTick > idleTicks
                        || current.lastPos.m_123331_(shooter.m_20183_()) > 1024.0);
        if (clockRollback) {
            // Game time moved backward: discard the stale window without
            // emitting it and start a fresh accumulator.
            byShooter.remove(shooterId);
            current = null;
        } else if (incompatible) {
            flush(level, shooterId, current);
            byShooter.remove(shooterId);
            current = null;
        }

        // A fresh accumulator starts at now with zero shots; the add below counts this shot, so a
        // stored window always has at least one shot.
        if (current == null) {
            current = new Accumulator(profile.gunId(), profile.suppressed(), now, shooter.m_20183_());
            byShooter.put(shooterId, current);
        }
        current.add(now, shooter.m_20183_(), profile);

        // Caps the window length. Example: segment ticks 200, startTick 1000, now 1200 flushes
        // right after adding, so the closing shot is included.
        if (now - current.startTick >= ApocalypseConfig.VALUES.combatSignatureSegmentTicks.get()) {
            flush(level, shooterId, current);
            byShooter.remove(shooterId);
        }
    }

    /**
     * Sweeps open windows, flushing those idle for at least idleTicks. Here a gap equal to
     * idleTicks closes the window, while recordShot needs a strictly larger gap.
     */
    public static void tick(MinecraftServer server) {
        if (!ApocalypseConfig.VALUES.combatSignaturesEnabled.get()) {
            // Signatures are disabled: recordShot forwards shots directly,
            // so any pending windows are dropped.
            ACTIVE.clear();
            return;
        }

        int idleTicks = ApocalypseConfig.VALUES.combatSignatureIdleFlushTicks.get();
        // Only the server's current levels are visited; windows held under any other level key
        // stay until cleared.
        for (ServerLevel level : server.m_129785_()) {
            Map<UUID, Accumulator> byShooter = ACTIVE.get(level);
            if (byShooter == null || byShooter.isEmpty()) {
                continue;
            }
            long now = level.m_46467_();
            Iterator<Map.Entry<UUID, Accumulator>> iterator = byShooter.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Accumulator> entry = iterator.next();
                if (entry.getValue().lastTick > now) {
                    // Game time moved backward; drop the stale window.
                    iterator.remove();
                    continue;
                }
                if (now - entry.getValue().lastTick >= idleTicks) {
                    flush(level, entry.getKey(), entry.getValue());
                    iterator.remove();
                }
            }
            // Empty per-level maps are removed so debugSnapshot and later sweeps skip them.
            if (byShooter.isEmpty()) {
                ACTIVE.remove(level);
            }
        }
    }

    /**
     * Closes one shooter's window on demand, flushing it if present.
     */
    public static void flushShooter(ServerLevel level, UUID shooterId) {
        Map<UUID, Accumulator> byShooter = ACTIVE.get(level);
        if (byShooter == null) {
            return;
        }
        Accumulator acc = byShooter.remove(shooterId);
        if (acc != null) {
            flush(level, shooterId, acc);
        }
        if (byShooter.isEmpty()) {
            ACTIVE.remove(level);
        }
    }

    /**
     * Flushes every window in the server's levels, then clears the whole map, including entries
     * for levels it did not visit.
     */
    public static void flushAll(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            Map<UUID, Accumulator> byShooter = ACTIVE.get(level);
            if (byShooter == null || byShooter.isEmpty()) {
                continue;
            }
            for (Map.Entry<UUID, Accumulator> entry : byShooter.entrySet()) {
                flush(level, entry.getKey(), entry.getValue());
            }
        }
        ACTIVE.clear();
    }

    /**
     * Drops pending windows without emitting them and resets every statistic.
     */
    public static void clearAll() {
        ACTIVE.clear();
        totalShots = 0;
        totalSignatures = 0;
        singles = 0;
        bursts = 0;
        sustained = 0;
        heavy = 0;
        lastSignature = null;
    }

    /**
     * Guards against empty windows, so the coordinate averages below never divide by zero.
     */
    private static void flush(ServerLevel level, UUID shooterId, Accumulator acc) {
        if (acc == null || acc.shots <= 0) {
            return;
        }
        // The duration counts both ends. Example: start 1000 and last 1019 give 20 ticks, and a
        // single shot gives 1.
        int duration = (int) Math.max(1L, acc.lastTick - acc.startTick + 1L);
        CombatSignatureTier tier = classify(acc.shots, duration);

        double radiusScale = switch (tier) {
            case SINGLE -> 1.0;
            case BURST -> 1.12;
            case SUSTAINED -> 1.30;
            case HEAVY_CONTACT -> 1.55;
        };
        double intensityScale = switch (tier) {
            case SINGLE -> 1.0;
            case BURST -> 1.08;
            case SUSTAINED -> 1.22;
            case HEAVY_CONTACT -> 1.45;
        };
        // The radius comes from the loudest shot, scaled by tier and kept within 1 to 512.
        // Example: maxRadius 100 at SUSTAINED gives 130.
        double radius = Math.min(512.0, Math.max(1.0, acc.maxRadius * radiusScale));
        float intensity = (float) Math.min(4.0, Math.max(0.05, acc.maxIntensity * intensityScale));
        // Weight grows sublinearly with shot count. Example: 8 shots give 8^0.65 ≈ 3.86, times the
        // largest shot multiplier, capped by config.
        double weight = Math.min(
                ApocalypseConfig.VALUES.combatSignatureMaxStrategicWeight.get(),
                Math.pow(Math.max(1, acc.shots), 0.65) * acc.strategicMultiplier);
        int priority = switch (tier) {
            case SINGLE -> acc.fullySuppressed ? 7 : 10;
            case BURST -> acc.fullySuppressed ? 8 : 11;
            case SUSTAINED -> acc.fullySuppressed ? 10 : 13;
            case HEAVY_CONTACT -> acc.fullySuppressed ? 12 : 16;
        };

        // The center is the mean of the shot block centers collected by add.
        BlockPos center = BlockPos.m_274561_(acc.sumX / acc.shots, acc.sumY / acc.shots, acc.sumZ / acc.shots);
        NoiseEvent.Source source = acc.fullySuppressed
                ? NoiseEvent.Source.SUPPRESSED_GUNSHOT : NoiseEvent.Source.GUNSHOT;
        // The lifetime is at least 120 and lengthens with the window. Example: a 60-tick window
        // gives 140.
        NoiseEvent strategic = new NoiseEvent(center, intensity, radius, source,
                Math.max(120, 80 + duration), priority, shooterId);
        NoiseApi.emitStrategic(level, strategic, weight);

        CombatSignature signature = new CombatSignature(level.m_46472_().m_135782_().toString(), shooterId,
                center, acc.gunId, tier, acc.shots, duration, acc.maxRpm,
                acc.fullySuppressed, acc.maxRadius, radius, intensity, weight);
        lastSignature = signature;
        HordeCombatMemoryManager.recordFirearmSignature(level, signature);
        totalSignatures++;
        switch (tier) {
            case SINGLE -> singles++;
            case BURST -> bursts++;
            case SUSTAINED -> sustained++;
            case HEAVY_CONTACT -> heavy++;
        }
    }

    /**
     * Example with sustained 6 and heavy 10: 12 shots, or 7 shots over at least 60 ticks, is
     * HEAVY_CONTACT; 7 shots in 30 ticks is SUSTAINED; 3 shots is BURST.
     */
    private static CombatSignatureTier classify(int shots, int durationTicks) {
        if (shots <= 1) {
            return CombatSignatureTier.SINGLE;
        }
        int sustainedThreshold = ApocalypseConfig.VALUES.combatSignatureSustainedShots.get();
        // Keeps the heavy threshold at least one above the sustained one, even if config sets it
        // lower.
        int heavyThreshold = Math.max(
                sustainedThreshold + 1,
                ApocalypseConfig.VALUES.combatSignatureHeavyShots.get());
        if (shots >= heavyThreshold || (shots >= sustainedThreshold && durationTicks >= 60)) {
            return CombatSignatureTier.HEAVY_CONTACT;
        }
        if (shots >= sustainedThreshold) {
            return CombatSignatureTier.SUSTAINED;
        }
        return CombatSignatureTier.BURST;
    }

    public static DebugSnapshot debugSnapshot() {
        // Counts open windows across all levels.
        int active = ACTIVE.values().stream().mapToInt(Map::size).sum();
        CombatSignature last = lastSignature;
        return new DebugSnapshot(totalShots, totalSignatures, singles, bursts, sustained, heavy, active,
                last == null ? "none" : last.tier().name(),
                last == null ? 0 : last.shots(),
                last == null ? "none" : last.gunId(),
                last == null ? 0.0 : last.strategicRadius(),
                last == null ? 0.0 : last.strategicWeight());
    }

    public record DebugSnapshot(long shots, long signatures, long singles, long bursts,
                                long sustained, long heavy, int activeWindows, String lastTier,
                                int lastShots, String lastGun, double lastRadius, double lastWeight) {
        /**
         * Locale.ROOT keeps the number formatting the same in every JVM locale.
         */
        public String compact() {
            return String.format(Locale.ROOT,
                    "shots=%d signatures=%d [single=%d burst=%d sustained=%d heavy=%d] active=%d last=%s/%d gun=%s radius=%.1f weight=%.2f",
                    shots, signatures, singles, bursts, sustained, heavy, activeWindows,
                    lastTier, lastShots, lastGun, lastRadius, lastWeight);
        }
    }

    /**
     * Mutable state of one open window. Its gun and suppression are fixed at creation, and the
     * other fields grow with each added shot.
     */
    private static final class Accumulator {
        private final String gunId;
        private final boolean fullySuppressed;
        private final long startTick;
        private long lastTick;
        private BlockPos lastPos;
        private int shots;
        private int maxRpm;
        private double maxRadius;
        private float maxIntensity;
        /**
         * Starting at 1.0 keeps the weight multiplier from going below 1 even if every profile
         * reports less.
         */
        private double strategicMultiplier = 1.0;
        private double sumX;
        private double sumY;
        private double sumZ;

        private Accumulator(String gunId, boolean suppressed, long now, BlockPos position) {
            // A null gun id is stored as "unknown" so the string is never null.
            this.gunId = gunId == null ? "unknown" : gunId;
            this.fullySuppressed = suppressed;
            this.startTick = now;
            this.lastTick = now;
            this.lastPos = position.m_7949_();
        }

        /**
         * Records the peak rate, radius, intensity and multiplier seen so far. It also adds the
         * shot's block center (+0.5 on each axis) to the sums that flush averages.
         */
        private void add(long now, BlockPos position, TaczAcousticProfile profile) {
            lastTick = now;
            lastPos = position.m_7949_();
            shots++;
            maxRpm = Math.max(maxRpm, profile.roundsPerMinute());
            maxRadius = Math.max(maxRadius, profile.emittedRadius());
            maxIntensity = Math.max(maxIntensity, profile.emittedIntensity());
            strategicMultiplier = Math.max(strategicMultiplier, profile.strategicWeightMultiplier());
            sumX += position.m_123341_() + 0.5;
            sumY += position.m_123342_() + 0.5;
            sumZ += position.m_123343_() + 0.5;
        }
    }
}
