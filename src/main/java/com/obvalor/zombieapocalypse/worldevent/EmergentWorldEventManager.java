/*
 * Derives higher-level world events from roaming hordes and regional infestation data and stores
 * them through EmergentWorldEventSavedData.refresh, beside direct recorders that other systems
 * call for survivors, noise, infestation rises, kills and horde collisions. tick prunes stored
 * events and runs five detectors on a configured scan interval over HordeView snapshots. It then
 * shows nearby events to players as action-bar messages. Two static maps hold runtime-only state:
 * per-level kill windows keyed by region, and per-player times when each event id was last shown.
 * Both are pruned every tick. scanRadio reads the same stored events to report the nearest one.
 */
package com.obvalor.zombieapocalypse.worldevent;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.RoamingHordeRecord;
import com.obvalor.zombieapocalypse.director.RoamingHordeSavedData;
import com.obvalor.zombieapocalypse.director.RoamingHordeState;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.feedback.WorldFeedbackBus;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * Turns already-known roaming-horde and regional facts into higher-level event memories.
 */
public final class EmergentWorldEventManager {
    /**
     * Lifetime, 3600 ticks, shared by the survivor-activity, loud-disturbance and combat-aftermath
     * events.
     */
    private static final long LOCAL_EVENT_TTL = 20L * 60L * 3L;
    /**
     * Minimum gap of 2400 ticks before the same event is shown again to the same player; ten times
     * this (24000) is the age at which awareness entries are pruned.
     */
    private static final long PLAYER_EVENT_REMINDER = 20L * 60L * 2L;
    /**
     * Keyed weakly by level so a level no longer referenced elsewhere does not keep its windows
     * alive; the inner map goes from region key to kill window.
     */
    private static final Map<ServerLevel, Map<Long, KillWindow>> KILL_WINDOWS = new WeakHashMap<>();
    /**
     * Player UUID to event id to the game time that event was last shown to that player.
     */
    private static final Map<UUID, Map<UUID, Long>> PLAYER_EVENT_AWARENESS = new HashMap<>();

    private EmergentWorldEventManager() {
    }

    /**
     * Pruning, presence messages and transient cleanup run every call, but detection only runs
     * once per configured scan interval.
     */
    public static void tick(ServerLevel level, ZombieDirector director) {
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get()) {
            return;
        }
        EmergentWorldEventSavedData events = EmergentWorldEventSavedData.get(level);
        long now = level.m_46467_();
        events.prune(now);

        long interval = ApocalypseConfig.VALUES.worldEventScanIntervalSeconds.get() * 20L;
        // A stored scan time in the future is reset to one interval ago so the scan below runs now
        // instead of stalling. With an interval of 600 ticks, lastScan 10000 and now 2000, it
        // becomes 1400, and 2000 - 1400 = 600 triggers a scan.
        if (events.lastScanGameTime() > now) events.setLastScanGameTime(Math.max(0L, now - interval));
        if (now - events.lastScanGameTime() >= interval) {
            events.setLastScanGameTime(now);
            List<HordeView> hordes = buildViews(level, director);
            // Detectors need at least one horde; the work after this block still runs with none.
            if (!hordes.isEmpty()) {
                detectMassMigration(level, events, hordes, now);
                detectConvergence(level, events, hordes, now);
                detectQuietSector(level, events, hordes, now);
                detectDisplacementWave(level, events, hordes, now);
                detectNightSurge(level, events, hordes, now);
            }
        }

        emitLocalPresence(level, events, now);
        pruneTransientState(now);
    }

    /**
     * Population adds the saved count to members currently loaded, so a horde is kept while either
     * part is non-zero; the loaded flag is what detectDisplacementWave filters on.
     */
    private static List<HordeView> buildViews(ServerLevel level, ZombieDirector director) {
        List<HordeView> result = new ArrayList<>();
        for (RoamingHordeRecord horde : RoamingHordeSavedData.get(level).all()) {
            int population = horde.population() + director.loadedHordeMemberCount(horde.id());
            if (population > 0) result.add(new HordeView(horde, population, director.hasLoadedHorde(horde.id())));
        }
        return result;
    }

    /**
     * Each moving, non-recovering horde seeds a cluster of hordes within 520 blocks of it whose
     * unit headings have a dot product of at least 0.66, about 48.7 degrees apart. The seed joins
     * its own cluster with a dot of 1. The largest cluster wins if it has at least three members
     * and the minimum population. This costs n squared checks per scan.
     */
    private static void detectMassMigration(ServerLevel level,
                                            EmergentWorldEventSavedData events,
                                            List<HordeView> hordes,
                                            long now) {
        int minimumPopulation = ApocalypseConfig.VALUES.massMigrationMinimumPopulation.get();
        List<HordeView> best = List.of();
        int bestPopulation = 0;
        double clusterRangeSqr = 520.0 * 520.0;

        for (HordeView seed : hordes) {
            if (seed.record().recovering(now)) continue;
            double[] seedDir = direction(seed.record());
            if (seedDir == null) continue;

            List<HordeView> cluster = new ArrayList<>();
            int population = 0;
            for (HordeView candidate : hordes) {
                if (candidate.record().recovering(now)) continue;
                if (seed.record().distanceSqr(candidate.record().x(), candidate.record().z()) > clusterRangeSqr) continue;
                double[] candidateDir = direction(candidate.record());
                if (candidateDir == null) continue;
                double dot = seedDir[0] * candidateDir[0] + seedDir[1] * candidateDir[1];
                if (dot < 0.66) continue;
                cluster.add(candidate);
                population += candidate.population();
            }
            if (cluster.size() >= 3 && population >= minimumPopulation && population > bestPopulation) {
                best = cluster;
                bestPopulation = population;
            }
        }
        if (best.isEmpty()) return;

        // The event centre is the unweighted mean of member positions.
        double x = 0.0;
        double z = 0.0;
        for (HordeView h : best) {
            x += h.record().x();
            z += h.record().z();
        }
        x /= best.size();
        z /= best.size();
        // The divisor is twice the minimum, kept at least 1 for a zero minimum. With a minimum of
        // 60, a population of 90 gives 90/120 = 0.75, while 60 gives 0.5; the result is clamped to
        // 0.35..1.0.
        double severity = Mth.m_14008_(bestPopulation / (double) Math.max(minimumPopulation * 2, 1), 0.35, 1.0);
        events.refresh(EmergentWorldEventType.MASS_MIGRATION, x, z, 420.0, 440.0,
                severity, bestPopulation, best.size(), now, 20L * 60L * 8L);
    }

    /**
     * Every pair of non-recovering hordes whose targets lie within 150 blocks of each other is
     * tested. The required combined population is the larger of 32 and half the migration minimum
     * (minimum 60 gives 32). Strict comparison keeps the first pair found among equal populations.
     */
    private static void detectConvergence(ServerLevel level,
                                          EmergentWorldEventSavedData events,
                                          List<HordeView> hordes,
                                          long now) {
        int bestPopulation = 0;
        HordeView bestA = null;
        HordeView bestB = null;
        double targetRangeSqr = 150.0 * 150.0;
        for (int i = 0; i < hordes.size(); i++) {
            HordeView a = hordes.get(i);
            if (a.record().recovering(now)) continue;
            for (int j = i + 1; j < hordes.size(); j++) {
                HordeView b = hordes.get(j);
                if (b.record().recovering(now)) continue;
                double dx = a.record().targetX() - b.record().targetX();
                double dz = a.record().targetZ() - b.record().targetZ();
                if (dx * dx + dz * dz > targetRangeSqr) continue;
                int population = a.population() + b.population();
                if (population >= Math.max(32, ApocalypseConfig.VALUES.massMigrationMinimumPopulation.get() / 2)
                        && population > bestPopulation) {
                    bestPopulation = population;
                    bestA = a;
                    bestB = b;
                }
            }
        }
        if (bestA == null) return;
        // The event sits at the midpoint of the two targets, not at the hordes themselves.
        double x = (bestA.record().targetX() + bestB.record().targetX()) * 0.5;
        double z = (bestA.record().targetZ() + bestB.record().targetZ()) * 0.5;
        double severity = Mth.m_14008_(bestPopulation / 100.0, 0.30, 1.0);
        events.refresh(EmergentWorldEventType.CONVERGENCE, x, z, 220.0, 260.0,
                severity, bestPopulation, 2, now, 20L * 60L * 5L);
    }

    /**
     * The best starting value equals the threshold and the test is strict, so a horde at exactly
     * the threshold is never chosen. Regions with activity above 2.5 or investigating hordes are
     * skipped.
     */
    private static void detectQuietSector(ServerLevel level,
                                          EmergentWorldEventSavedData events,
                                          List<HordeView> hordes,
                                          long now) {
        double threshold = ApocalypseConfig.VALUES.quietSectorInfestationThreshold.get();
        HordeView best = null;
        double bestInfestation = threshold;
        RegionalActivitySavedData activity = RegionalActivitySavedData.get(level);
        RegionalInfestationSavedData infestation = RegionalInfestationSavedData.get(level);
        for (HordeView horde : hordes) {
            if (horde.record().state() == RoamingHordeState.INVESTIGATING || horde.record().recovering(now)) continue;
            BlockPos pos = horde.record().approximatePos(level.m_5736_());
            double inf = infestation.get(level, pos);
            if (inf < threshold || activity.get(level, pos) > 2.5) continue;
            if (inf > bestInfestation) {
                bestInfestation = inf;
                best = horde;
            }
        }
        if (best == null) return;
        BlockPos pos = best.record().approximatePos(level.m_5736_());
        int rx = RegionalInfestationSavedData.regionX(pos);
        int rz = RegionalInfestationSavedData.regionZ(pos);
        // The event is placed at the centre of the winning horde's region rather than at the
        // horde.
        BlockPos center = RegionalInfestationSavedData.regionCenter(rx, rz, level.m_5736_());
        // With threshold 60 and infestation 75, (15 + 20) / 50 gives 0.7; the result is clamped to
        // 0.25..1.0.
        double severity = Mth.m_14008_((bestInfestation - threshold + 20.0) / 50.0, 0.25, 1.0);
        events.refresh(EmergentWorldEventType.QUIET_SECTOR, center.m_123341_() + 0.5, center.m_123343_() + 0.5,
                150.0, ApocalypseConfig.VALUES.infestationRegionSize.get() * 0.75,
                severity, best.population(), 1, now, 20L * 60L * 10L);
    }

    /**
     * Picks the most populous unloaded horde that is not recovering or investigating and stands in
     * a region at or above the threshold. It then looks for the least infested of the eight
     * neighbouring regions, and may send the horde there.
     */
    private static void detectDisplacementWave(ServerLevel level,
                                               EmergentWorldEventSavedData events,
                                               List<HordeView> hordes,
                                               long now) {
        double threshold = ApocalypseConfig.VALUES.displacementWaveInfestationThreshold.get();
        RegionalInfestationSavedData infestation = RegionalInfestationSavedData.get(level);
        HordeView candidate = hordes.stream()
                .filter(h -> !h.loaded())
                .filter(h -> !h.record().recovering(now))
                .filter(h -> h.record().state() != RoamingHordeState.INVESTIGATING)
                .filter(h -> infestation.get(level, h.record().approximatePos(level.m_5736_())) >= threshold)
                .max(Comparator.comparingInt(HordeView::population))
                .orElse(null);
        if (candidate == null) return;

        BlockPos pos = candidate.record().approximatePos(level.m_5736_());
        double current = infestation.get(level, pos);
        int rx = RegionalInfestationSavedData.regionX(pos);
        int rz = RegionalInfestationSavedData.regionZ(pos);
        BlockPos bestCenter = null;
        double lowest = current;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            if (dx == 0 && dz == 0) continue;
            BlockPos center = RegionalInfestationSavedData.regionCenter(rx + dx, rz + dz, level.m_5736_());
            double value = infestation.get(level, center);
            if (value < lowest) {
                lowest = value;
                bestCenter = center;
            }
        }
        // The neighbour must be at least 18 lower: current 70 with lowest 50 proceeds, while
        // lowest 55 stops here.
        if (bestCenter == null || current - lowest < 18.0) return;
        // Retargeting is skipped while a displacement wave is already active near this position,
        // so one wave does not keep redirecting hordes.
        boolean alreadyActive = events.hasActiveNear(EmergentWorldEventType.DISPLACEMENT_WAVE,
                pos.m_123341_() + 0.5, pos.m_123343_() + 0.5, 180.0, now);
        if (!alreadyActive) {
            double jitter = 36.0;
            // The target is offset by up to 18 blocks either way on each axis from the neighbour's
            // centre, because the random value in [0, 1) minus 0.5 is scaled by 36.
            double tx = bestCenter.m_123341_() + 0.5 + (level.m_213780_().m_188500_() - 0.5) * jitter;
            double tz = bestCenter.m_123343_() + 0.5 + (level.m_213780_().m_188500_() - 0.5) * jitter;
            candidate.record().setTarget(tx, tz, RoamingHordeState.MIGRATING, now);
            RoamingHordeSavedData.get(level).changed();
        }
        // With threshold 50 and current 70, (20 + 20) / 45 gives about 0.89. The event is
        // refreshed even when retargeting was skipped, which keeps an existing wave alive.
        double severity = Mth.m_14008_((current - threshold + 20.0) / 45.0, 0.35, 1.0);
        events.refresh(EmergentWorldEventType.DISPLACEMENT_WAVE, pos.m_123341_() + 0.5, pos.m_123343_() + 0.5,
                180.0, ApocalypseConfig.VALUES.infestationRegionSize.get() * 1.5,
                severity, candidate.population(), 1, now, 20L * 60L * 6L);
    }

    /**
     * Over players for whom m_5833_ is false, picks the horde of at least 14 members whose target
     * is closest to a player, within 190 blocks, and whose target is at least 24 blocks from the
     * horde. Returns early when the m_46462_ check fails or the level has no players.
     */
    private static void detectNightSurge(ServerLevel level,
                                         EmergentWorldEventSavedData events,
                                         List<HordeView> hordes,
                                         long now) {
        if (!level.m_46462_() || level.m_6907_().isEmpty()) return;
        HordeView best = null;
        ServerPlayer bestPlayer = null;
        double bestTargetDistanceSqr = Double.MAX_VALUE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            for (HordeView horde : hordes) {
                if (horde.record().recovering(now) || horde.population() < 14) continue;
                double dx = horde.record().targetX() - player.m_20185_();
                double dz = horde.record().targetZ() - player.m_20189_();
                double distanceSqr = dx * dx + dz * dz;
                if (distanceSqr > 190.0 * 190.0) continue;
                if (distanceSqr < bestTargetDistanceSqr && direction(horde.record()) != null) {
                    best = horde;
                    bestPlayer = player;
                    bestTargetDistanceSqr = distanceSqr;
                }
            }
        }
        if (best == null || bestPlayer == null) return;
        // A population of 35 gives 35/70 = 0.5, clamped to 0.30..1.0.
        double severity = Mth.m_14008_(best.population() / 70.0, 0.30, 1.0);
        events.refresh(EmergentWorldEventType.NIGHT_SURGE, best.record().targetX(), best.record().targetZ(),
                180.0, 210.0, severity, best.population(), 1, now, 20L * 60L * 3L);
    }

    /**
     * Records passive evidence that survivors have been active around a position.
     */
    public static void recordSurvivorActivity(ServerLevel level, BlockPos position, int humanCount) {
        // Zero or negative counts are ignored.
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get() || humanCount <= 0) return;
        long now = level.m_46467_();
        // One human gives 0.34; five would give 0.82, capped at 0.75.
        double severity = Mth.m_14008_(0.22 + humanCount * 0.12, 0.25, 0.75);
        EmergentWorldEventSavedData.get(level).refresh(EmergentWorldEventType.SURVIVOR_ACTIVITY,
                position.m_123341_() + 0.5, position.m_123343_() + 0.5, 190.0, 150.0,
                severity, 0, 0, now, LOCAL_EVENT_TTL);
    }

    /**
     * Only loud disturbances from eligible noise sources become field-visible evidence.
     */
    public static void recordLoudDisturbance(ServerLevel level, NoiseEvent event, double strategicWeight) {
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get() || event == null) return;
        boolean eligible = switch (event.source()) {
            case EXPLOSION, GUNSHOT, SCREAM, NOISE_MAKER, EXTERNAL, DEBUG_COMMAND -> true;
            default -> false;
        };
        if (!eligible) return;
        // A non-finite weight counts as 1; others are clamped to 0.05..32 before their square root
        // scales the power.
        double weight = Double.isFinite(strategicWeight) ? Mth.m_14008_(strategicWeight, 0.05, 32.0) : 1.0;
        double power = Math.max(0.0, event.intensity()) * Math.max(1.0, event.radius()) * Math.sqrt(weight);
        // Intensity 2, radius 20 and weight 4 give 2 × 20 × 2 = 80, which passes. That event gets
        // severity 80/180 ≈ 0.44 and radius 27, raised to the 90 floor.
        if (power < 34.0) return;

        long now = level.m_46467_();
        double severity = Mth.m_14008_(power / 180.0, 0.25, 1.0);
        double radius = Mth.m_14008_(event.radius() * 1.35, 90.0, 260.0);
        EmergentWorldEventSavedData.get(level).refresh(EmergentWorldEventType.LOUD_DISTURBANCE,
                event.position().m_123341_() + 0.5, event.position().m_123343_() + 0.5,
                180.0, radius, severity, 0, 0, now, LOCAL_EVENT_TTL);
    }

    /** Converts a meaningful regional infestation change into a broader, decaying place memory. */
    public static void recordFreshInfestation(ServerLevel level, BlockPos position,
                                              double before, double after) {
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get()) return;
        // The threshold is the quiet-sector threshold times 0.52, kept within 28..55; a configured
        // 80 gives 41.6.
        double threshold = Math.min(55.0, Math.max(28.0,
                ApocalypseConfig.VALUES.quietSectorInfestationThreshold.get() * 0.52));
        // Fires only when the value crosses the threshold upward: with threshold 41.6, before 40
        // and after 45 records severity 45/80 ≈ 0.56.
        if (before >= threshold || after < threshold) return;
        long now = level.m_46467_();
        double severity = Mth.m_14008_(after / 80.0, 0.28, 0.82);
        EmergentWorldEventSavedData.get(level).refresh(EmergentWorldEventType.FRESH_INFESTATION,
                position.m_123341_() + 0.5, position.m_123343_() + 0.5, 180.0,
                ApocalypseConfig.VALUES.infestationRegionSize.get() * 0.65,
                severity, 0, 0, now, 20L * 60L * 5L);
    }

    /** Aggregates kills per infestation region within a short time window. */
    public static void recordInfectedKill(ServerLevel level, BlockPos position) {
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get()) return;
        long now = level.m_46467_();
        long key = RegionalInfestationSavedData.regionKey(position);
        Map<Long, KillWindow> levelWindows = KILL_WINDOWS.computeIfAbsent(level, ignored -> new HashMap<>());
        KillWindow window = levelWindows.get(key);
        // A window restarts when none exists, when the gap since the last kill exceeds 1800 ticks,
        // or when the stored time lies in the future.
        if (window == null || now - window.lastKill > 20L * 90L || window.lastKill > now) {
            window = new KillWindow(0, now, position.m_7949_());
            levelWindows.put(key, window);
        }
        window.count++;
        window.lastKill = now;
        window.lastPos = position.m_7949_();
        // The event appears from the fifth kill and is refreshed on every later kill. Five kills
        // give 5/16 ≈ 0.31 and eight give 0.5, clamped to 0.30..0.90.
        if (window.count < 5) return;
        double severity = Mth.m_14008_(window.count / 16.0, 0.30, 0.90);
        EmergentWorldEventSavedData.get(level).refresh(EmergentWorldEventType.COMBAT_AFTERMATH,
                position.m_123341_() + 0.5, position.m_123343_() + 0.5, 150.0, 130.0,
                severity, 0, 0, now, LOCAL_EVENT_TTL);
    }

    private static void emitLocalPresence(ServerLevel level, EmergentWorldEventSavedData events, long now) {
        if (level.m_6907_().isEmpty()) return;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            Map<UUID, Long> awareness = PLAYER_EVENT_AWARENESS.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>());
            for (EmergentWorldEventRecord event : events.all()) {
                if (event.expiresGameTime() <= now) continue;
                // Even small events are perceived from at least 70 blocks.
                double perceptionRadius = Math.max(70.0, event.radius());
                if (event.distanceSqr(player.m_20185_(), player.m_20189_()) > perceptionRadius * perceptionRadius) continue;
                // Sentinel far enough in the past that "now - previous" cannot overflow.
                long previous = awareness.getOrDefault(event.id(), Long.MIN_VALUE / 4L);
                // A future timestamp is treated as never shown, so the event can be shown at once.
                if (previous > now) previous = Long.MIN_VALUE / 4L;
                if (now - previous < PLAYER_EVENT_REMINDER) continue;
                // Built from the lower-cased type name, so MASS_MIGRATION maps to the key ending
                // in mass_migration.
                String key = "feedback.zombieapocalypse.world_event." + event.type().name().toLowerCase(Locale.ROOT);
                int priority = event.severity() >= 0.75 ? 8 : event.severity() >= 0.45 ? 6 : 4;
                // The time is stored only when actionBar returns true, so a refused message is
                // tried again next tick.
                if (WorldFeedbackBus.actionBar(player, Component.m_237115_(key), priority)) {
                    awareness.put(event.id(), now);
                }
            }
        }
    }

    /**
     * Awareness entries in the future or older than 24000 ticks are dropped, and players left with
     * no entries are removed. Kill windows idle for more than 2400 ticks, or stamped in the
     * future, are dropped too.
     */
    private static void pruneTransientState(long now) {
        PLAYER_EVENT_AWARENESS.values().forEach(map -> map.entrySet().removeIf(entry ->
                entry.getValue() > now || now - entry.getValue() > PLAYER_EVENT_REMINDER * 10L));
        PLAYER_EVENT_AWARENESS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        KILL_WINDOWS.values().forEach(map -> map.values().removeIf(window ->
                window.lastKill > now || now - window.lastKill > 2400L));
    }


    /** Publishes a horde collision event immediately. */
    public static void recordHordeCollision(ServerLevel level, BlockPos position, int population,
                                            int hordeCount) {
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get()) return;
        long now = level.m_46467_();
        // A population of 100 or more gives full severity; the horde count passed on is at least
        // 2.
        double severity = Mth.m_14008_(population / 100.0, 0.25, 1.0);
        EmergentWorldEventSavedData.get(level).refresh(EmergentWorldEventType.HORDE_COLLISION,
                position.m_123341_() + 0.5, position.m_123343_() + 0.5, 160.0, 180.0,
                severity, population, Math.max(2, hordeCount), now, 20L * 60L * 3L);
    }

    /** Intentional radio scan using only already-published event memories. */
    public static WorldEventContact scanRadio(ServerLevel level, BlockPos origin, double range) {
        // Returns null when disabled, when the range is zero or negative, or when no stored event
        // lies within range.
        if (!ApocalypseConfig.VALUES.emergentWorldEventsEnabled.get() || range <= 0.0) return null;
        long now = level.m_46467_();
        EmergentWorldEventSavedData data = EmergentWorldEventSavedData.get(level);
        data.prune(now);
        EmergentWorldEventRecord nearest = null;
        double best = Double.MAX_VALUE;
        double ox = origin.m_123341_() + 0.5;
        double oz = origin.m_123343_() + 0.5;
        double maxSqr = range * range;
        for (EmergentWorldEventRecord event : data.all()) {
            double d = event.distanceSqr(ox, oz);
            // Comparison is on squared distance, and the single square root is taken only for the
            // reported winner.
            if (d > maxSqr || d >= best) continue;
            best = d;
            nearest = event;
        }
        if (nearest == null) return null;
        double dx = nearest.x() - ox;
        double dz = nearest.z() - oz;
        // The age is clamped at zero in case the start time lies ahead of the current time.
        return new WorldEventContact(nearest.type(), Math.sqrt(best), coarseDirection(dx, dz),
                nearest.severity(), nearest.combinedPopulation(), nearest.hordeCount(),
                Math.max(0L, now - nearest.startedGameTime()));
    }

    public static List<EmergentWorldEventRecord> debugEvents(ServerLevel level) {
        EmergentWorldEventSavedData data = EmergentWorldEventSavedData.get(level);
        data.prune(level.m_46467_());
        // A new list is returned after pruning, so callers do not hold the stored collection
        // itself.
        return new ArrayList<>(data.all());
    }

    public static void clearDebugEvents(ServerLevel level) {
        EmergentWorldEventSavedData.get(level).clear();
    }

    public static void forgetPlayer(UUID playerId) {
        // A null id is ignored.
        if (playerId != null) PLAYER_EVENT_AWARENESS.remove(playerId);
    }

    public static void clearRuntime() {
        PLAYER_EVENT_AWARENESS.clear();
        KILL_WINDOWS.clear();
    }

    /**
     * Returns the unit heading from a horde to its target, or null when the target is closer than
     * 24 blocks, which callers treat as not moving.
     */
    private static double[] direction(RoamingHordeRecord horde) {
        double dx = horde.targetX() - horde.x();
        double dz = horde.targetZ() - horde.z();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 24.0) return null;
        return new double[]{dx / length, dz / length};
    }

    private static String coarseDirection(double dx, double dz) {
        // atan2(dx, -dz) puts 0 degrees at negative z (north) and 90 at positive x (east).
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        if (angle < 0.0) angle += 360.0;
        String[] sectors = {"north", "northeast", "east", "southeast",
                "south", "southwest", "west", "northwest"};
        // Adding 22.5 centres each 45-degree sector, and masking with 7 folds 337.5..360 back to
        // north. For example, dx 10 and dz -10 give 45 degrees, floor(67.5 / 45) = 1, which is
        // northeast.
        return sectors[(int) Math.floor((angle + 22.5) / 45.0) & 7];
    }

    /**
     * Per-scan snapshot of a horde with its combined population and whether members are currently
     * loaded.
     */
    private record HordeView(RoamingHordeRecord record, int population, boolean loaded) {}

    /**
     * Radio result: the nearest event's type, distance, compass sector, severity, population,
     * horde count and age in ticks.
     */
    public record WorldEventContact(EmergentWorldEventType type, double distance, String direction,
                                    double severity, int population, int hordeCount, long ageTicks) {}

    /**
     * Mutable running kill count for one region, with the time and block position of its latest
     * kill.
     */
    private static final class KillWindow {
        private int count;
        private long lastKill;
        private BlockPos lastPos;
        private KillWindow(int count, long lastKill, BlockPos lastPos) {
            this.count = count;
            this.lastKill = lastKill;
            this.lastPos = lastPos;
        }
    }
}
