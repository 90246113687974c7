/*
 * Keeps one noise state per ServerLevel: a bounded queue of timed noises and a list of merged
 * hotspots. emitLocal queues a noise, merging it with a recent similar one when coalescing is on,
 * and folds it into the nearest hotspot. emitStrategic forwards a weighted event to the threat,
 * infestation, footprint, world-event, horde and structure managers. process drops expired
 * entries, alerts AbstractInfected near the highest-ranked queued noises within a budget, and
 * re-alerts infected near the strongest hotspots, each of which then weakens. If the clock steps
 * backwards, both collections are cleared.
 */
package com.obvalor.zombieapocalypse.noise;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.perception.HumanPerceptionController;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationManager;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.structure.infestation.StructureThreatManager;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class NoiseManager {
    /**
     * Sets the minimum alert duration given to infected, and queueExpiry keeps each noise queued
     * for more than this many ticks.
     */
    private static final int PROCESS_INTERVAL_TICKS = 40;
    /**
     * Holds one manager per level. WeakHashMap keys let an entry go once its level is no longer
     * strongly referenced elsewhere, and access goes through the synchronized get and clearAll.
     */
    private static final Map<ServerLevel, NoiseManager> INSTANCES = new WeakHashMap<>();
    /**
     * Ordered oldest to newest by createdAt, because entries are only appended with the current
     * time and a backwards clock clears the queue; coalesceQueuedNoise relies on this order to
     * stop early.
     */
    private final ArrayDeque<TimedNoise> queue = new ArrayDeque<>();
    private final ArrayList<NoiseHotspot> hotspots = new ArrayList<>();
    /**
     * Details of the most recently processed noise, read only by debugSnapshot.
     */
    private NoiseEvent.Source lastSource;
    private double lastRadius;
    private int lastAlerted;
    private long totalProcessed;
    private long totalAlerts;
    /**
     * Counts emissions merged into an existing queued noise instead of being queued anew.
     */
    private long totalCoalesced;
    /**
     * Sentinel for no time seen yet, so the first call is never treated as a rollback.
     */
    private long lastObservedGameTime = Long.MIN_VALUE;

    private NoiseManager() {}

    public static synchronized NoiseManager get(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, ignored -> new NoiseManager());
    }

    public static synchronized void clearAll() { INSTANCES.clear(); }

    /**
     * Sends the event through the queue path first, then the strategic path at weight 1.0; each
     * path re-checks the enable flag.
     */
    public void emit(ServerLevel level, NoiseEvent event) {
        if (!ApocalypseConfig.VALUES.noiseSystemEnabled.get()) return;
        emitLocal(level, event);
        emitStrategic(level, event, 1.0D);
    }

    public void emitLocal(ServerLevel level, NoiseEvent event) {
        if (!ApocalypseConfig.VALUES.noiseSystemEnabled.get()) return;
        long now = level.m_46467_();
        repairClockRollback(now);
        // Coalescing is tried only when enabled. A merged noise replaces its matched entry, so it
        // skips the capacity trim and HumanPerceptionController.hear.
        boolean coalesced = ApocalypseConfig.VALUES.noiseCoalescingEnabled.get() && coalesceQueuedNoise(event, now);
        if (!coalesced) {
            int cap = ApocalypseConfig.VALUES.maxQueuedNoises.get();
            while (queue.size() >= cap) queue.pollFirst();
            queue.addLast(new TimedNoise(event, queueExpiry(now, event.durationTicks()), now));
            HumanPerceptionController.hear(level, event);
        }
        // Every emission feeds the hotspots, whether or not it was merged.
        rememberHotspot(level, event);
    }

    public void emitStrategic(ServerLevel level, NoiseEvent event, double weight) {
        if (!ApocalypseConfig.VALUES.noiseSystemEnabled.get()) return;
        // Noises from a player that PlayerApocalypseRules marks harmless have no strategic effect;
        // an emitter UUID that resolves to no ServerPlayer still counts.
        if (event.emitter() != null) {
            Player found = level.m_46003_(event.emitter());
            if (found instanceof ServerPlayer emitter && PlayerApocalypseRules.isHarmless(emitter)) return;
        }
        // Weight is clamped to 0.05–32 and a non-finite weight becomes 1.0, so 100 becomes 32 and
        // 0 becomes 0.05.
        double safeWeight = Double.isFinite(weight) ? Math.max(0.05D, Math.min(32.0D, weight)) : 1.0D;
        LocalThreatManager.get(level).addFromNoise(level, event, safeWeight);
        RegionalInfestationManager.recordNoise(level, event, safeWeight);
        SurvivorFootprintManager.recordNoise(level, event, safeWeight);
        EmergentWorldEventManager.recordLoudDisturbance(level, event, safeWeight);
        RoamingHordeManager.attractToNoise(level, event);
        StructureThreatManager.onStrategicNoise(level, event, safeWeight);
    }

    /**
     * Scans backward from the newest queued noise for one with the same source, the same emitter
     * (two null emitters match) and a position within a source-specific distance, and stops once
     * candidates fall outside the source's window. Example: two FOOTSTEP noises from one player 20
     * ticks and 5 blocks apart are inside the 30-tick window and the 8-block distance (25 ≤ 64),
     * so they merge.
     */
    private boolean coalesceQueuedNoise(NoiseEvent incoming, long now) {
        int window = coalesceWindowTicks(incoming.source());
        double distance = coalesceDistance(incoming.source());
        double distanceSqr = distance * distance;
        TimedNoise match = null;
        Iterator<TimedNoise> iterator = queue.descendingIterator();
        while (iterator.hasNext()) {
            TimedNoise candidate = iterator.next();
            // Entries further back are older still, so the scan can end here.
            if (now - candidate.createdAt > window) break;
            if (candidate.event.source() != incoming.source()) continue;
            if (!Objects.equals(candidate.event.emitter(), incoming.emitter())) continue;
            if (candidate.event.position().m_123331_(incoming.position()) > distanceSqr) continue;
            match = candidate;
            break;
        }
        if (match == null) return false;
        // The match is re-added at the tail with a fresh createdAt and expiry, which keeps the
        // queue in time order.
        queue.remove(match);
        NoiseEvent old = match.event;
        // Takes the newer position and emitter, plus the larger intensity, radius, duration and
        // priority; the record constructor clamps the values again.
        NoiseEvent merged = new NoiseEvent(
                incoming.position(),
                Math.max(old.intensity(), incoming.intensity()),
                Math.max(old.radius(), incoming.radius()),
                incoming.source(),
                Math.max(old.durationTicks(), incoming.durationTicks()),
                Math.max(old.priority(), incoming.priority()),
                incoming.emitter());
        queue.addLast(new TimedNoise(merged, queueExpiry(now, merged.durationTicks()), now));
        totalCoalesced++;
        return true;
    }

    /**
     * Example: at now 1000, a 10-tick duration gives max(10, 41) = 41 and so expiry 1041, while a
     * 200-tick duration gives 1200.
     */
    private static long queueExpiry(long now, int requestedDuration) {
        return now + Math.max(requestedDuration, PROCESS_INTERVAL_TICKS + 1L);
    }

    /**
     * Ticks back from now within which an earlier noise of the same source may absorb a new one;
     * frequent sounds such as footsteps get the longest windows.
     */
    private static int coalesceWindowTicks(NoiseEvent.Source source) {
        return switch (source) {
            case FOOTSTEP -> 30;
            case PLAYER_ACTIVITY -> 22;
            case BLOCK_BREAK, BLOCK_PLACE, JUMP -> 12;
            case MELEE -> 6;
            case GUNSHOT, SUPPRESSED_GUNSHOT -> 8;
            case NOISE_MAKER -> 18;
            case SCREAM, EXPLOSION, DEBUG_COMMAND, EXTERNAL -> 4;
        };
    }

    /**
     * Block distance, squared by the caller, within which two noises count as the same spot.
     */
    private static double coalesceDistance(NoiseEvent.Source source) {
        return switch (source) {
            case FOOTSTEP, PLAYER_ACTIVITY -> 8.0D;
            case BLOCK_BREAK, BLOCK_PLACE, JUMP, MELEE -> 4.0D;
            case GUNSHOT, SUPPRESSED_GUNSHOT, SCREAM -> 6.0D;
            case EXPLOSION, NOISE_MAKER -> 10.0D;
            case DEBUG_COMMAND, EXTERNAL -> 5.0D;
        };
    }

    /**
     * Folds the event into the closest hotspot within hotspotMergeDistance, or starts a new one,
     * then evicts the weakest hotspots while the list exceeds maxNoiseHotspots.
     */
    private void rememberHotspot(ServerLevel level, NoiseEvent event) {
        long now = level.m_46467_();
        int mergeDistance = ApocalypseConfig.VALUES.hotspotMergeDistance.get();
        double mergeSqr = (double) mergeDistance * mergeDistance;
        NoiseHotspot nearest = null;
        double best = mergeSqr;
        for (NoiseHotspot hotspot : hotspots) {
            double distanceSqr = hotspot.position.m_123331_(event.position());
            // Because the test is <=, a later hotspot at an equal distance wins the tie.
            if (distanceSqr <= best) { best = distanceSqr; nearest = hotspot; }
        }
        // Intensity is floored at 0.15. Example: intensity 1 and radius 36 give 1 × 6 / 6 = 1.0,
        // while intensity 0.1 and radius 1 give 0.15 × 1 / 6 = 0.025.
        double contribution = Math.max(0.15D, event.intensity()) * Math.sqrt(Math.max(1.0D, event.radius())) / 6.0D;
        // Configured seconds are converted to ticks at 20 per second.
        long expiry = now + ApocalypseConfig.VALUES.noiseHotspotMemorySeconds.get() * 20L;
        if (nearest != null) {
            double incomingRank = eventRank(event);
            double rememberedRank = sourceTier(nearest.source) * 100.0D + nearest.strength * 12.0D;
            // The hotspot moves to the new noise and takes its source only when the noise ranks at
            // least 80% of the hotspot's rank. Example: a FOOTSTEP hotspot of strength 2 ranks 100
            // + 24 = 124, so a FOOTSTEP event with priority 0, radius 8 and intensity 1 ranks
            // 102.8, clears the 99.2 bar and moves it.
            if (incomingRank >= rememberedRank * 0.8D) {
                nearest.position = event.position().m_7949_();
                nearest.source = event.source();
            }
            // Radius only grows and is capped at 72, strength is capped at 5, and expiry is only
            // ever extended.
            nearest.radius = Math.max(nearest.radius, Math.min(72.0D, event.radius()));
            nearest.strength = Math.min(5.0D, nearest.strength + contribution);
            nearest.expiresAt = Math.max(nearest.expiresAt, expiry);
        } else {
            hotspots.add(new NoiseHotspot(event.position().m_7949_(), Math.min(72.0D, event.radius()), Math.min(5.0D, contribution), expiry, event.source()));
        }
        int max = ApocalypseConfig.VALUES.maxNoiseHotspots.get();
        while (hotspots.size() > max) {
            // Eviction goes by strength alone, regardless of age.
            NoiseHotspot weakest = hotspots.stream().min(Comparator.comparingDouble(h -> h.strength)).orElse(null);
            if (weakest == null) break;
            hotspots.remove(weakest);
        }
    }

    /**
     * After a backwards step, stored createdAt and expiresAt values would lie in the future and
     * break coalescing and expiry, so both collections are dropped.
     */
    private void repairClockRollback(long now) {
        if (lastObservedGameTime != Long.MIN_VALUE && lastObservedGameTime > now) { queue.clear(); hotspots.clear(); }
        lastObservedGameTime = now;
    }

    /**
     * Each pass expires old entries and processes up to the effective budget of queued noises in
     * descending eventRank order, removing them; the rest stay queued for later passes. Hotspots
     * are not removed after processing; they fade through the 0.92 decay until they drop below
     * 0.08 or expire.
     */
    public void process(ServerLevel level) {
        // Turning the system off discards all stored noise.
        if (!ApocalypseConfig.VALUES.noiseSystemEnabled.get()) { queue.clear(); hotspots.clear(); return; }
        long now = level.m_46467_();
        repairClockRollback(now);
        queue.removeIf(noise -> noise.expiresAt < now);
        // A hotspot of strength 1 drops below 0.08 after being processed 31 times (0.92^31 ≈
        // 0.075).
        hotspots.removeIf(h -> h.expiresAt < now || h.strength < 0.08D);
        if (!queue.isEmpty()) {
            int budget = PerformanceGovernor.effectiveBudget(level, ApocalypseConfig.VALUES.noiseProcessBudget.get(), AdaptiveSubsystemPolicy.Domain.SENSORY);
            List<TimedNoise> selected = queue.stream().sorted(Comparator.comparingDouble((TimedNoise n) -> eventRank(n.event)).reversed()).limit(budget).toList();
            // Removal by value drops one entry equal to the processed record.
            for (TimedNoise timed : selected) { processNoise(level, timed.event); queue.removeFirstOccurrence(timed); }
        }
        int hotspotBudget = PerformanceGovernor.effectiveBudget(level, ApocalypseConfig.VALUES.noiseHotspotBudgetPerPass.get(), AdaptiveSubsystemPolicy.Domain.SENSORY);
        if (hotspotBudget > 0) {
            // Only the strongest hotspots, up to the budget, are replayed each pass.
            hotspots.stream().sorted(Comparator.comparingDouble((NoiseHotspot h) -> h.strength).reversed()).limit(hotspotBudget)
                    .forEach(h -> processHotspot(level, h));
        }
    }

    /**
     * Alerts each AbstractInfected that is not deafened and lies within its own effective radius
     * of the block centre. That radius is noise radius × intensity (floored at 0.1) × hearing
     * (floored at 0.25) × interest (floored at 0.2) × weatherAcousticMultiplier. Example: radius
     * 32, intensity 1 and all multipliers at 1 give 32, and a GUNSHOT with priority 0 heard 16
     * blocks away gets salience 900 + 10.24 + 12 = 922.24.
     */
    private void processNoise(ServerLevel level, NoiseEvent noise) {
        // The search size is 2.05 times radius × intensity, which leaves room for infected whose
        // combined multipliers exceed 1.
        double broadRadius = noise.radius() * Math.max(0.1D, noise.intensity()) * 2.05D;
        AABB box = new AABB(noise.position()).m_82400_(broadRadius);
        int alerted = 0;
        for (AbstractInfected infected : level.m_45976_(AbstractInfected.class, box)) {
            if (SensoryWarfareManager.isDeafened(infected)) { SensoryWarfareManager.recordDeafenedNoiseSkip(); continue; }
            double interest = Math.max(0.2D, infected.noiseInterestMultiplier(noise.source()));
            double effectiveRadius = noise.radius() * Math.max(0.1D, noise.intensity()) * Math.max(0.25D, infected.effectiveHearingMultiplier()) * interest * weatherAcousticMultiplier(level, noise.source());
            double distanceSqr = infected.m_20275_(noise.position().m_123341_() + 0.5D, noise.position().m_123342_() + 0.5D, noise.position().m_123343_() + 0.5D);
            if (distanceSqr > effectiveRadius * effectiveRadius) continue;
            double distance = Math.sqrt(distanceSqr);
            double salience = perceivedSalience(noise, interest, distance, effectiveRadius);
            int spread = arrivalSpread(noise.source(), distance, effectiveRadius);
            // The alert lasts at least PROCESS_INTERVAL_TICKS, and only alerts that alertToNoise
            // accepts are counted.
            if (infected.alertToNoise(noise.position(), noise.source(), salience, Math.max(PROCESS_INTERVAL_TICKS, noise.durationTicks()), spread)) alerted++;
        }
        // Records this noise for debugSnapshot and adds it to the running totals.
        lastSource = noise.source(); lastRadius = noise.radius(); lastAlerted = alerted; totalProcessed++; totalAlerts += alerted;
        if (ApocalypseConfig.VALUES.logNoiseDebug.get()) ZombieApocalypseMod.LOGGER.info("Noise {} at {} radius={} intensity={} rank={} alerted={}", noise.source(), noise.position(), noise.radius(), noise.intensity(), String.format(Locale.ROOT, "%.1f", eventRank(noise)), alerted);
    }

    /**
     * Replays a remembered hotspot to infected whose m_5448_() is null, with reduced reach and a
     * fixed 80-tick alert, then weakens the hotspot by 8%.
     */
    private void processHotspot(ServerLevel level, NoiseHotspot hotspot) {
        double base = Math.min(56.0D, hotspot.radius);
        // The factor min(1.35, 0.55 + 0.35√strength) grows with strength. Strength 1 gives 0.9, so
        // a 40-block hotspot reaches 36; strength 4 gives 1.25.
        double broadRadius = base * Math.min(1.35D, 0.55D + Math.sqrt(hotspot.strength) * 0.35D);
        AABB box = new AABB(hotspot.position).m_82400_(broadRadius * 2.05D);
        int alerted = 0;
        for (AbstractInfected infected : level.m_45976_(AbstractInfected.class, box)) {
            if (SensoryWarfareManager.isDeafened(infected)) { SensoryWarfareManager.recordDeafenedNoiseSkip(); continue; }
            if (infected.m_5448_() != null) continue;
            double interest = Math.max(0.25D, infected.noiseInterestMultiplier(hotspot.source));
            // Unlike processNoise, hearing is not floored here, and reach is scaled down by 0.72.
            double effective = broadRadius * infected.effectiveHearingMultiplier() * interest * 0.72D;
            double distanceSqr = infected.m_20275_(hotspot.position.m_123341_() + 0.5D, hotspot.position.m_123342_() + 0.5D, hotspot.position.m_123343_() + 0.5D);
            if (distanceSqr > effective * effective) continue;
            double distance = Math.sqrt(distanceSqr);
            double proximity = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, effective));
            // Follows the shape of perceivedSalience, with strength in place of priority and
            // acoustic power, and proximity worth up to 18.
            double salience = sourceTier(hotspot.source) * 100.0D + hotspot.strength * 14.0D + proximity * 18.0D;
            int spread = arrivalSpread(hotspot.source, distance, effective);
            if (infected.alertToNoise(hotspot.position, hotspot.source, salience, 80, spread)) alerted++;
        }
        // Hotspot alerts add to totalAlerts but not to totalProcessed or lastAlerted.
        totalAlerts += alerted;
        hotspot.strength *= 0.92D;
    }

    /**
     * Tier × 100 orders the sources, but priority × 12 can outweigh it because priority reaches
     * 1000. Example: a GUNSHOT with priority 0, radius 64 and intensity 1 ranks 900 + 22.4 =
     * 922.4.
     */
    private static double eventRank(NoiseEvent noise) { return sourceTier(noise.source()) * 100.0D + noise.priority() * 12.0D + noise.radius() * Math.max(0.1D, noise.intensity()) * 0.35D; }

    /**
     * Ranks a noise for one listener: tier and priority as in eventRank, plus 0.32 × acoustic
     * power, plus up to 24 for proximity, which is 1 at the source and 0 at the effective radius.
     */
    private static double perceivedSalience(NoiseEvent noise, double interest, double distance, double effectiveRadius) {
        double proximity = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, effectiveRadius));
        double acousticPower = noise.radius() * Math.max(0.1D, noise.intensity()) * interest;
        return sourceTier(noise.source()) * 100.0D + noise.priority() * 12.0D + acousticPower * 0.32D + proximity * 24.0D;
    }

    /**
     * Base ordering of sources, from FOOTSTEP at 1 up to EXPLOSION at 10.
     */
    private static int sourceTier(NoiseEvent.Source source) {
        return switch (source) {
            case EXPLOSION -> 10;
            case GUNSHOT -> 9;
            case SUPPRESSED_GUNSHOT -> 7;
            case SCREAM -> 8;
            case MELEE -> 5;
            case NOISE_MAKER -> 8;
            case BLOCK_BREAK -> 4;
            case BLOCK_PLACE, JUMP -> 3;
            case PLAYER_ACTIVITY -> 2;
            case FOOTSTEP -> 1;
            case DEBUG_COMMAND, EXTERNAL -> 6;
        };
    }

    /**
     * Arrival spread for a listener: zero within a source-specific exact range,
     * then growing with distance up to the configured spread radius.
     */
    private static int arrivalSpread(NoiseEvent.Source source, double distance, double effectiveRadius) {
        // A configured radius of zero or less turns spread off.
        int configured = ApocalypseConfig.VALUES.noiseArrivalSpreadRadius.get();
        if (configured <= 0) return 0;
        double exactRange = switch (source) {
            case FOOTSTEP -> 3.0D;
            case PLAYER_ACTIVITY -> 4.0D;
            case JUMP, BLOCK_PLACE -> 5.0D;
            case BLOCK_BREAK, MELEE -> 7.0D;
            case GUNSHOT, EXPLOSION -> 14.0D;
            case SUPPRESSED_GUNSHOT, DEBUG_COMMAND, EXTERNAL -> 9.0D;
            case NOISE_MAKER -> 10.0D;
            case SCREAM -> 12.0D;
        };
        if (distance <= exactRange) return 0;
        // Keeping usableRange at least one block past exactRange keeps the divisor positive.
        // Example: with configured 8, a GUNSHOT at 30 blocks and an effective radius of 46, the
        // ratio is (30 − 14) / 32 = 0.5, the curve is 0.707, and the spread is round(8 × 1.0 ×
        // 0.707) = 6.
        double usableRange = Math.max(exactRange + 1.0D, effectiveRadius);
        double ratio = (distance - exactRange) / Math.max(1.0D, usableRange - exactRange);
        ratio = Math.max(0.0D, Math.min(1.0D, ratio));
        // Square-root curve: the spread grows quickly just past the exact range, then levels off.
        double distanceCurve = Math.sqrt(ratio);
        double sourceScale = switch (source) {
            case FOOTSTEP -> 0.45D;
            case PLAYER_ACTIVITY -> 0.55D;
            case JUMP, BLOCK_PLACE -> 0.65D;
            case BLOCK_BREAK, MELEE -> 0.75D;
            case SUPPRESSED_GUNSHOT, DEBUG_COMMAND, EXTERNAL -> 0.85D;
            case NOISE_MAKER -> 0.92D;
            case GUNSHOT, SCREAM, EXPLOSION -> 1.0D;
        };
        int spread = (int) Math.round(configured * sourceScale * distanceCurve);
        // The result is capped at the configured radius, and any positive result stays at least 1.
        return spread <= 0 ? 0 : Math.max(1, Math.min(configured, spread));
    }

    /**
     * Returns 1.0 when m_46471_() is false; otherwise it starts from 0.70 when m_46470_() is true,
     * or 0.82 if not. Loud sources are floored instead of scaled, so a GUNSHOT keeps at least
     * 0.88, while footsteps drop to 0.70 × 0.78 ≈ 0.55.
     */
    private static double weatherAcousticMultiplier(ServerLevel level, NoiseEvent.Source source) {
        if (!level.m_46471_()) return 1.0D;
        double base = level.m_46470_() ? 0.70D : 0.82D;
        return switch (source) {
            case GUNSHOT, NOISE_MAKER, SCREAM -> Math.max(base, 0.88D);
            case FOOTSTEP, PLAYER_ACTIVITY, JUMP -> base * 0.78D;
            case BLOCK_BREAK, BLOCK_PLACE, MELEE -> base * 0.86D;
            case SUPPRESSED_GUNSHOT -> base * 0.88D;
            case EXPLOSION -> Math.max(base, 0.94D);
            case DEBUG_COMMAND, EXTERNAL -> base;
        };
    }

    public DebugSnapshot debugSnapshot() {
        // Strongest is 0 when there are no hotspots.
        double strongest = hotspots.stream().mapToDouble(h -> h.strength).max().orElse(0.0D);
        return new DebugSnapshot(queue.size(), hotspots.size(), strongest, lastSource, lastRadius, lastAlerted, totalProcessed, totalAlerts, totalCoalesced);
    }
    public record DebugSnapshot(int queued, int hotspots, double strongestHotspot, NoiseEvent.Source lastSource, double lastRadius, int lastAlerted, long totalProcessed, long totalAlerts, long totalCoalesced) {}
    /**
     * createdAt drives the coalescing window, and expiresAt drives removal in process.
     */
    private record TimedNoise(NoiseEvent event, long expiresAt, long createdAt) {}
    /**
     * Mutable so that rememberHotspot can update a hotspot in place and processHotspot can decay
     * it.
     */
    private static final class NoiseHotspot {
        private BlockPos position; private double radius; private double strength; private long expiresAt; private NoiseEvent.Source source;
        private NoiseHotspot(BlockPos position, double radius, double strength, long expiresAt, NoiseEvent.Source source) { this.position = position; this.radius = radius; this.strength = strength; this.expiresAt = expiresAt; this.source = source; }
    }
}
