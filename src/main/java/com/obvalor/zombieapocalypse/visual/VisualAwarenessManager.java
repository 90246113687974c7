/*
 * Decides each scan whether an infected mob notices a survivor, a light pulse other code has
 * emitted, or nearby block light, and hands the winner to the mob as a VisualStimulus. tick runs
 * the checks in that order and stops at the first stimulus the mob accepts. Every line-of-sight
 * check draws on a shared per-level ray budget, so later checks in the same game tick can fail
 * once it runs out. Light pulses queued by emitExternalLightPulse are kept per level until they
 * expire or are replaced. All shared state sits in two static maps keyed weakly by level, each
 * guarded by its own lock.
 */
package com.obvalor.zombieapocalypse.visual;

import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.survivor.SurvivorTargetResolver;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder. The private constructor blocks instances, and all state lives in the
 * synchronized static maps below.
 */
public final class VisualAwarenessManager {
    /**
     * Per-level ray counters. Weak keys let an unloaded level's entry be dropped, and all access
     * locks on this map.
     */
    private static final Map<ServerLevel, RayBudget> RAY_BUDGETS = new WeakHashMap<>();
    /**
     * Per-level pulse queues, oldest at the head. All access locks on this map.
     */
    private static final Map<ServerLevel, ArrayDeque<ExternalLightPulse>> EXTERNAL_LIGHT_PULSES = new WeakHashMap<>();
    private static final int MAX_EXTERNAL_LIGHT_PULSES_PER_LEVEL = 48;
    /**
     * Caps how many nearest survivors one scan considers, which bounds its ray use.
     */
    private static final int MAX_SURVIVOR_CANDIDATES = 3;
    /**
     * Horizontal offsets for ambient light probes, in rings at distances 4, about 9.9, 11, about
     * 15.7, 18 and 20. tryObserveAmbientLight skips any ring farther than its range, and since the
     * nearest ring is at 4 it gives up below a range of 4.
     */
    private static final int[][] LIGHT_PROBES = {
            {4, 0}, {-4, 0}, {0, 4}, {0, -4},
            {7, 7}, {-7, 7}, {7, -7}, {-7, -7},
            {11, 0}, {-11, 0}, {0, 11}, {0, -11},
            {14, 7}, {-14, 7}, {14, -7}, {-14, -7},
            {18, 0}, {-18, 0}, {0, 18}, {0, -18},
            {16, 12}, {-16, 12}, {16, -12}, {-16, -12}
    };

    /**
     * Nine offsets: the survivor's own column plus a ring 3 blocks out, reaching at most about
     * 4.24 blocks diagonally.
     */
    private static final int[][] PLAYER_LIGHT_PROBES = {
            {0, 0}, {3, 0}, {-3, 0}, {0, 3}, {0, -3}, {3, 3}, {-3, 3}, {3, -3}, {-3, -3}
    };

    private VisualAwarenessManager() {
    }

    /**
     * Does nothing when the feature is off, on a non-server level, while the mob already has a
     * target, retreats, is staggered or blinded, or between scan intervals.
     */
    public static void tick(AbstractInfected infected) {
        if (!ApocalypseConfig.VALUES.visualAwarenessEnabled.get()
                || infected.m_9236_().m_5776_()
                || infected.m_5448_() != null
                || infected.isHordeRetreating()
                || infected.isBallisticallyStaggered()
                || SensoryWarfareManager.isBlinded(infected)
                || !(infected.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        int interval = ApocalypseConfig.VALUES.visualScanIntervalTicks.get();
        if (!infected.customAiDue(interval)) return;

        // One weather factor per scan is shared by every range below, so rain or thunder settings
        // scale all three checks alike.
        double weather = weatherVisibility(serverLevel);
        // Survivors win over light. Light is only tried when no survivor stimulus was accepted.
        if (tryObserveSurvivor(serverLevel, infected, weather)) return;

        if (ApocalypseConfig.VALUES.visualLightAttractionEnabled.get()
                && infected.customAiLodTier() < 3) {
            if (tryObserveExternalLightPulse(serverLevel, infected, weather)) {
                return;
            }

            tryObserveAmbientLight(serverLevel, infected, weather);
        }
    }

    /**
     * Returns true once the mob accepts a survivor stimulus. When none is accepted, it tries light
     * around the same candidates.
     */
    private static boolean tryObserveSurvivor(ServerLevel level, AbstractInfected infected, double weather) {
        double awareness = Math.max(0.25D, infected.visualAwarenessMultiplier(VisualStimulus.Type.SURVIVOR));
        double movementAwareness = Math.max(0.25D, infected.visualAwarenessMultiplier(VisualStimulus.Type.MOVEMENT));
        double movementRangeMultiplier = ApocalypseConfig.VALUES.visualMovementRangeMultiplier.get();
        // An upper bound on any per-survivor range computed below, so the resolver never drops a
        // survivor the loop could see. For example, a configured range of 24, multipliers of 1.0
        // and clear weather give 24 × 1.22 × 1.10 = 32.2.
        double maxRange = ApocalypseConfig.VALUES.visualSurvivorRange.get()
                * Math.max(awareness, movementAwareness)
                * Math.max(1.0D, movementRangeMultiplier * 1.22D)
                * 1.10D
                * weather;

        List<LivingEntity> candidates = SurvivorTargetResolver.nearest(
                level, infected, maxRange, MAX_SURVIVOR_CANDIDATES);
        if (candidates.isEmpty()) return false;

        for (LivingEntity survivor : candidates) {
            double distance = Math.sqrt(infected.m_20280_(survivor));
            // A horizontal speed value of 0.006 or more counts as moving, which selects the
            // MOVEMENT multiplier and the configured movement range.
            boolean moving = survivor.m_20184_().m_165925_() >= 0.006D;
            boolean sprinting = survivor.m_20142_();
            boolean crouching = survivor instanceof Player player && player.m_6144_();
            VisualStimulus.Type type = moving ? VisualStimulus.Type.MOVEMENT : VisualStimulus.Type.SURVIVOR;
            double typeMultiplier = Math.max(0.25D, infected.visualAwarenessMultiplier(type));
            // The budget is taken before the sight check. A denied ray skips this survivor but
            // still lets the next one try, and that attempt is denied too while the budget stays
            // exhausted.
            if (!tryAcquireRay(level) || !infected.m_142582_(survivor)) continue;

            int blockLight = sampleBlockLight(level, survivor.m_20183_());
            // Sprinting, moving, crouching and standing give range factors of 1.22, 1.10, 0.76 and
            // 0.92. Crouching only applies to a Player who is not moving.
            double motion = sprinting ? 1.22D : moving ? 1.10D : crouching ? 0.76D : 0.92D;
            double movementRange = moving ? movementRangeMultiplier : 1.0D;
            // Maps block light 0..15 onto 0.86..1.10, so a lit survivor is seen farther than one
            // in darkness.
            double light = 0.86D + ((blockLight / 15.0D) * 0.24D);
            double effectiveRange = ApocalypseConfig.VALUES.visualSurvivorRange.get()
                    * typeMultiplier * movementRange * motion * light * weather;
            if (distance > effectiveRange) continue;

            // Falls from 1 at the mob's feet to 0 at the range edge. The floor of 1 on the divisor
            // avoids dividing by a tiny range.
            double proximity = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, effectiveRange));
            // Example: proximity 0.5, block light 10 and sprinting give 330 + 50 + 40 + 45 = 465.
            // A survivor's base of 330 sits well above light's base of 145 in acceptLight.
            double salience = 330.0D + proximity * 100.0D + blockLight * 4.0D
                    + (sprinting ? 45.0D : moving ? 20.0D : 0.0D);
            VisualStimulus stimulus = new VisualStimulus(
                    survivor.m_20183_(), type, salience,
                    ApocalypseConfig.VALUES.visualMemorySeconds.get() * 20, survivor.m_20148_());
            if (infected.acceptVisualStimulus(stimulus, survivor)) return true;
        }

        // This fallback lets light around an unseen survivor still draw the mob. It runs only
        // after no survivor stimulus was accepted.
        if (!ApocalypseConfig.VALUES.visualLightAttractionEnabled.get()) return false;
        for (LivingEntity survivor : candidates) {
            if (tryObserveSurvivorLight(level, infected, survivor, weather)) return true;
        }
        return false;
    }

    /**
     * Picks the brightest visible lit block around the survivor, breaking ties by the nearer one,
     * and offers it through acceptLight.
     */
    private static boolean tryObserveSurvivorLight(ServerLevel level, AbstractInfected infected, LivingEntity survivor, double weather) {
        int minLight = ApocalypseConfig.VALUES.visualMinimumBlockLight.get();
        double sensitivity = Math.max(0.25D, infected.visualAwarenessMultiplier(VisualStimulus.Type.LIGHT));
        double baseRange = ApocalypseConfig.VALUES.visualLightSearchRadius.get() * sensitivity * weather;
        // The 8-block slack on top of baseRange covers the probe ring that reaches about 4.24
        // blocks from the survivor, so lights around a just-out-of-range survivor are still
        // sampled.
        if (infected.m_20280_(survivor) > (baseRange + 8.0D) * (baseRange + 8.0D)) return false;

        BlockPos base = survivor.m_20183_();
        LightCandidate best = null;
        for (int[] probe : PLAYER_LIGHT_PROBES) {
            BlockPos candidate = findBrightestVertical(level, base.m_7918_(probe[0], 0, probe[1]), minLight);
            if (candidate == null) continue;
            int value = sampleBlockLight(level, candidate);
            double contrast = lightContrast(level, candidate);
            // A light of 15 with full contrast gives the whole base range. A light of 7 gives 0.70
            // + 0.14 = 0.84 of it before contrast.
            double effectiveRange = baseRange * (0.70D + 0.30D * (value / 15.0D)) * contrast;
            double d2 = infected.m_20275_(
                    candidate.m_123341_() + 0.5D, candidate.m_123342_() + 0.5D, candidate.m_123343_() + 0.5D);
            // The distance test runs first, so a ray is only spent on a light already in range.
            if (d2 > effectiveRange * effectiveRange || !visiblePoint(level, infected, candidate)) continue;
            if (best == null || value > best.light || value == best.light && d2 < best.distanceSqr) {
                best = new LightCandidate(candidate, value, d2, contrast);
            }
        }
        if (best == null) return false;
        return acceptLight(infected, best, baseRange);
    }

    /**
     * Queues a light pulse that mobs on this level may notice later. Calls with a null level or
     * position, or a radius or salience at or below zero, are ignored.
     */
    public static void emitExternalLightPulse(
            ServerLevel level,
            BlockPos position,
            double radius,
            double salience,
            int memoryTicks,
            @Nullable java.util.UUID emitter) {
        if (level == null || position == null || radius <= 0.0D || salience <= 0.0D) return;
        long now = level.m_46467_();
        // Non-finite values collapse to 1. Otherwise the radius is clamped to 1..96, salience to
        // 1..1000 and memory to 1..100 ticks, so a memoryTicks of 200 becomes 100.
        double safeRadius = Double.isFinite(radius) ? Math.max(1.0D, Math.min(96.0D, radius)) : 1.0D;
        double safeSalience = Double.isFinite(salience) ? Math.max(1.0D, Math.min(1000.0D, salience)) : 1.0D;
        int safeMemory = Math.max(1, Math.min(100, memoryTicks));
        ExternalLightPulse incoming = new ExternalLightPulse(
                position.m_7949_(), safeRadius, safeSalience, safeMemory,
                emitter, now, now + safeMemory);
        synchronized (EXTERNAL_LIGHT_PULSES) {
            ArrayDeque<ExternalLightPulse> pulses = EXTERNAL_LIGHT_PULSES.computeIfAbsent(
                    level, ignored -> new ArrayDeque<>());
            pruneExternalPulses(pulses, now);
            ExternalLightPulse merge = null;
            // Searches newest first for a pulse to fold into. It matches the same emitter, or,
            // when neither pulse has an emitter, one whose position passes the 16.0 test against
            // m_123331_.
            Iterator<ExternalLightPulse> it = pulses.descendingIterator();
            while (it.hasNext()) {
                ExternalLightPulse pulse = it.next();
                boolean sameEmitter = emitter != null && emitter.equals(pulse.emitter());
                boolean sameArea = emitter == null && pulse.emitter() == null
                        && pulse.position().m_123331_(position) <= 16.0D;
                if (sameEmitter || sameArea) {
                    // Merging only happens within 3 ticks of the matched pulse's creation. The
                    // merged pulse keeps that older creation time, so a pulse re-emitted every
                    // tick stops merging after 3 ticks and queues separately.
                    if (now - pulse.createdAt() <= 3L) {
                        merge = pulse;
                        break;
                    }
                }
            }

            if (merge != null) {
                pulses.remove(merge);
                // The merged pulse takes the newest position and the larger radius, salience,
                // memory and expiry of the two.
                incoming = new ExternalLightPulse(
                        position.m_7949_(),
                        Math.max(safeRadius, merge.radius()),
                        Math.max(safeSalience, merge.salience()),
                        Math.max(safeMemory, merge.memoryTicks()),
                        emitter,
                        merge.createdAt(),
                        Math.max(now + safeMemory, merge.expiresAt()));
            }

            while (pulses.size() >= MAX_EXTERNAL_LIGHT_PULSES_PER_LEVEL) pulses.pollFirst();
            // The eviction above drops the oldest entries first, so after this add a level holds
            // at most 48 pulses.
            pulses.addLast(incoming);
        }
    }

    /**
     * Scores every pulse in range as salience times contrast minus twice the distance. For
     * example, 400 at contrast 1 and 20 blocks away scores 360. Only the top-scoring pulse is
     * ray-checked.
     */
    private static boolean tryObserveExternalLightPulse(ServerLevel level, AbstractInfected infected, double weather) {
        ExternalLightPulse best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        long now = level.m_46467_();
        double sensitivity = Math.max(0.25D, infected.visualAwarenessMultiplier(VisualStimulus.Type.LIGHT));
        synchronized (EXTERNAL_LIGHT_PULSES) {
            ArrayDeque<ExternalLightPulse> pulses = EXTERNAL_LIGHT_PULSES.get(level);
            if (pulses == null || pulses.isEmpty()) return false;
            pruneExternalPulses(pulses, now);
            for (ExternalLightPulse pulse : pulses) {
                double contrast = lightContrast(level, pulse.position());
                // The contrast term scales range from 0.6625 at the lowest contrast of 0.25 up to
                // 1.0 under no sky light.
                double effectiveRange = pulse.radius() * sensitivity * weather * (0.55D + 0.45D * contrast);
                double d2 = infected.m_20275_(
                        pulse.position().m_123341_() + 0.5D,
                        pulse.position().m_123342_() + 0.5D,
                        pulse.position().m_123343_() + 0.5D);
                if (d2 > effectiveRange * effectiveRange) continue;
                double score = pulse.salience() * contrast - Math.sqrt(d2) * 2.0D;
                if (score > bestScore) {
                    bestScore = score;
                    best = pulse;
                }
            }
        }
        // The sight check runs after the lock is released and costs at most one ray per scan. If
        // the best pulse is hidden, no other pulse is tried.
        if (best == null || !visiblePoint(level, infected, best.position())) return false;
        double contrast = lightContrast(level, best.position());
        VisualStimulus stimulus = new VisualStimulus(
                best.position(), VisualStimulus.Type.LIGHT,
                best.salience() * contrast, best.memoryTicks(), null);
        return infected.acceptVisualStimulus(stimulus, null);
    }

    /**
     * Drops expired pulses, pulses created after the current game time, and pulses whose expiry
     * lies beyond now plus their memory, so every kept entry has times consistent with now.
     */
    private static void pruneExternalPulses(ArrayDeque<ExternalLightPulse> pulses, long now) {
        pulses.removeIf(pulse -> pulse.expiresAt() < now
                || pulse.createdAt() > now
                || pulse.expiresAt() > now + Math.max(1L, pulse.memoryTicks()));
    }

    private static boolean tryObserveAmbientLight(ServerLevel level, AbstractInfected infected, double weather) {
        int minLight = ApocalypseConfig.VALUES.visualMinimumBlockLight.get();
        int sampleCount = ApocalypseConfig.VALUES.visualStaticLightSamples.get();
        double sensitivity = Math.max(0.25D, infected.visualAwarenessMultiplier(VisualStimulus.Type.LIGHT));
        double baseRange = ApocalypseConfig.VALUES.visualLightSearchRadius.get() * sensitivity * weather;
        if (baseRange < 4.0D || sampleCount <= 0) return false;

        BlockPos origin = infected.m_20183_();
        // The starting probe shifts every 20 ticks and by the mob's m_19879_ value times 5. Mobs
        // sampling fewer than 24 probes therefore cover different directions over time.
        int start = Math.floorMod(
                infected.m_19879_() * 5 + (int) (level.m_46467_() / 20L),
                LIGHT_PROBES.length);
        LightCandidate best = null;
        // At most 24 probes are checked, whatever sample count is configured.
        for (int i = 0; i < Math.min(sampleCount, LIGHT_PROBES.length); i++) {
            int[] probe = LIGHT_PROBES[(start + i) % LIGHT_PROBES.length];
            double probeDistance = Math.sqrt((double) probe[0] * probe[0] + (double) probe[1] * probe[1]);
            if (probeDistance > baseRange) continue;
            BlockPos candidate = findBrightestVertical(level, origin.m_7918_(probe[0], 0, probe[1]), minLight);
            if (candidate == null) continue;
            int value = sampleBlockLight(level, candidate);
            double contrast = lightContrast(level, candidate);
            // Like the survivor-light formula but with a slightly larger brightness weight. Light
            // 0 gives 0.68 of the range and light 15 gives the full range.
            double effectiveRange = baseRange * (0.68D + 0.32D * (value / 15.0D)) * contrast;
            double d2 = infected.m_20275_(
                    candidate.m_123341_() + 0.5D, candidate.m_123342_() + 0.5D, candidate.m_123343_() + 0.5D);
            if (d2 > effectiveRange * effectiveRange || !visiblePoint(level, infected, candidate)) continue;
            if (best == null || value > best.light || value == best.light && d2 < best.distanceSqr) {
                best = new LightCandidate(candidate, value, d2, contrast);
            }
        }
        return best != null && acceptLight(infected, best, baseRange);
    }

    /**
     * Example: light 12, proximity 0.5 and contrast 0.7 give (145 + 120 + 27.5) × 0.7 = 204.75.
     */
    private static boolean acceptLight(AbstractInfected infected, LightCandidate candidate, double baseRange) {
        double distance = Math.sqrt(candidate.distanceSqr);
        double proximity = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, baseRange));
        double salience = (145.0D + candidate.light * 10.0D + proximity * 55.0D) * candidate.contrast;
        VisualStimulus stimulus = new VisualStimulus(
                candidate.position, VisualStimulus.Type.LIGHT, salience,
                ApocalypseConfig.VALUES.visualMemorySeconds.get() * 20, null);
        return infected.acceptVisualStimulus(stimulus, null);
    }

    /**
     * Checks the block below, at, and above the centre, and returns the brightest one that meets
     * the minimum, or null. The strict comparison keeps the lowest of equally bright blocks, and
     * positions failing m_46805_ are skipped.
     */
    private static @Nullable BlockPos findBrightestVertical(ServerLevel level, BlockPos center, int minimum) {
        BlockPos best = null;
        int bestLight = minimum - 1;
        for (int dy = -1; dy <= 1; dy++) {
            BlockPos pos = center.m_7918_(0, dy, 0);
            if (!level.m_46805_(pos)) continue;
            int light = sampleBlockLight(level, pos);
            if (light >= minimum && light > bestLight) {
                best = pos.m_7949_();
                bestLight = light;
            }
        }
        return best;
    }

    private static int sampleBlockLight(ServerLevel level, BlockPos pos) {
        // Positions failing m_46805_ count as light 0, so callers never read light there.
        return level.m_46805_(pos) ? level.m_45517_(LightLayer.BLOCK, pos) : 0;
    }

    /**
     * Spends one budgeted ray even when smoke then blocks the view. A clip that hits within 1.35
     * blocks of the target counts as seen, so the lit block stopping the ray itself does not hide
     * it.
     */
    private static boolean visiblePoint(ServerLevel level, AbstractInfected infected, BlockPos position) {
        if (!tryAcquireRay(level)) return false;
        Vec3 from = infected.m_146892_();
        Vec3 to = Vec3.m_82512_(position);
        if (SensoryWarfareManager.smokeBlocksVision(infected, to)) return false;
        HitResult result = level.m_45547_(new ClipContext(
                from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, infected));
        return result.m_6662_() == HitResult.Type.MISS
                || result.m_82450_().m_82557_(to) <= 1.35D * 1.35D;
    }

    /**
     * Sky light 0 gives 1.0 and sky light 15 gives the floor of 0.25, with sky light 6 giving 0.7.
     * Positions failing m_46805_ also get 0.25, so daylight and unread areas weaken light stimuli.
     */
    private static double lightContrast(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos)) return 0.25D;
        int sky = level.m_45517_(LightLayer.SKY, pos);
        return Math.max(0.25D, 1.0D - ((sky / 15.0D) * 0.75D));
    }

    private static double weatherVisibility(ServerLevel level) {
        // The thunder multiplier is checked first and wins whenever both weather checks hold.
        if (level.m_46470_()) return ApocalypseConfig.VALUES.visualThunderRangeMultiplier.get();
        if (level.m_46471_()) return ApocalypseConfig.VALUES.visualRainRangeMultiplier.get();
        return 1.0D;
    }

    /**
     * Grants at most the governor-adjusted limit of rays per level per game tick. A configured
     * base of zero or less denies every ray, which makes every sight check fail.
     */
    private static boolean tryAcquireRay(ServerLevel level) {
        long now = level.m_46467_();
        int baseLimit = ApocalypseConfig.VALUES.visualRaycastBudgetPerTick.get();
        if (baseLimit <= 0) return false;
        // Vision authority is traffic-shaped before it reaches the expensive LOS ray.
        int limit = PerformanceGovernor.effectiveBudget(level, baseLimit,
                AdaptiveSubsystemPolicy.Domain.INFECTED_AI);
        synchronized (RAY_BUDGETS) {
            RayBudget budget = RAY_BUDGETS.computeIfAbsent(level, ignored -> new RayBudget());
            // The first call in a new tick resets the per-tick counters, while the running totals
            // keep counting.
            if (budget.tick != now) {
                budget.tick = now;
                budget.attempted = 0;
                budget.used = 0;
                budget.denied = 0;
            }
            budget.attempted++;
            budget.totalAttempted++;
            if (budget.used >= limit) {
                budget.denied++;
                budget.totalDenied++;
                return false;
            }
            budget.used++;
            budget.totalGranted++;
            return true;
        }
    }

    /**
     * Reports per-tick counts as zero when no ray has been requested yet this tick, while still
     * returning the running totals and the current effective limit.
     */
    public static DebugSnapshot debugSnapshot(ServerLevel level) {
        synchronized (RAY_BUDGETS) {
            RayBudget budget = RAY_BUDGETS.get(level);
            int effective = PerformanceGovernor.effectiveBudget(level,
                    ApocalypseConfig.VALUES.visualRaycastBudgetPerTick.get(),
                    AdaptiveSubsystemPolicy.Domain.INFECTED_AI);
            if (budget == null) return new DebugSnapshot(0, 0, 0, effective, 0L, 0L, 0L);
            if (budget.tick != level.m_46467_()) {
                return new DebugSnapshot(0, 0, 0, effective,
                        budget.totalAttempted, budget.totalGranted, budget.totalDenied);
            }
            return new DebugSnapshot(
                    budget.attempted, budget.used, budget.denied, effective,
                    budget.totalAttempted, budget.totalGranted, budget.totalDenied);
        }
    }

    /**
     * Empties both maps. Later calls recreate entries on demand with fresh counters and empty
     * queues.
     */
    public static void clearAll() {
        synchronized (RAY_BUDGETS) {
            RAY_BUDGETS.clear();
        }
        synchronized (EXTERNAL_LIGHT_PULSES) {
            EXTERNAL_LIGHT_PULSES.clear();
        }
    }

    private static final class RayBudget {
        /**
         * Starts at Long.MIN_VALUE so the first tryAcquireRay call always takes the reset path.
         */
        long tick = Long.MIN_VALUE;
        int attempted;
        int used;
        int denied;
        long totalAttempted;
        long totalGranted;
        long totalDenied;
    }

    private record LightCandidate(BlockPos position, int light, double distanceSqr, double contrast) {
    }

    private record ExternalLightPulse(
            BlockPos position, double radius, double salience, int memoryTicks,
            @Nullable java.util.UUID emitter, long createdAt, long expiresAt) {

        public @Nullable java.util.UUID emitter() {
            return emitter;
        }
    }

    public record DebugSnapshot(
            int attemptedThisTick, int usedThisTick, int deniedThisTick, int effectiveLimit,
            long totalAttempted, long totalGranted, long totalDenied) {
    }
}
