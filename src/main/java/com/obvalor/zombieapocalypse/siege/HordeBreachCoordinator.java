/*
 * Turns breacher brutes' hits into gradual block destruction for hordes in the SIEGE state with
 * fresh target evidence. Each tickBrute call passes a series of gates, casts a ray toward the
 * target to find the first blocking block, vets it with BreachBlockPolicy, lets any fortification
 * absorb work first, then adds work to a per-position progress entry until the required work is
 * reached and the block is destroyed. Per-horde state holds a one-minute destruction budget, a
 * cooldown after each break, per-brute hit cooldowns and the active progress entries with their
 * crack visuals. observeSiegeState, clearHorde and clearAll discard that state and clear its
 * visuals.
 */
package com.obvalor.zombieapocalypse.siege;

import com.obvalor.zombieapocalypse.breach.ObstacleBreakFeedback;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.director.HordeRole;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class HordeBreachCoordinator {
    /**
     * 1200 ticks, one minute at 20 ticks per second, the length of each destruction-budget window.
     */
    private static final long BUDGET_WINDOW_TICKS = 20L * 60L;
    /**
     * Shared by all hordes and counting up from Integer.MIN_VALUE, so every progress entry gets
     * its own id for its crack visual.
     */
    private static final AtomicInteger NEXT_VISUAL_BREAKER_ID = new AtomicInteger(Integer.MIN_VALUE);

    /**
     * Created lazily by the first tickBrute for a horde and removed only by clearHorde, clearAll
     * or observeSiegeState.
     */
    private final Map<UUID, HordeState> hordes = new HashMap<>();

    public Attempt tickBrute(ServerLevel level, BruteEntity brute, SiegeSnapshot snapshot) {
        return tickBrute(level, brute, snapshot, null);
    }

    /**
     * Each early return names why no work happened; a brute whose horde id differs from the
     * snapshot's is ignored so one horde's siege never drives another's brutes.
     */
    public Attempt tickBrute(ServerLevel level, BruteEntity brute, SiegeSnapshot snapshot,
            @Nullable BlockPos preferredPressurePoint) {
        if (level == null || brute == null || snapshot == null) {
            return Attempt.NONE;
        }
        UUID hordeId = brute.hordeId();
        if (hordeId == null || !hordeId.equals(snapshot.hordeId())) {
            return Attempt.NONE;
        }
        if (!ApocalypseConfig.VALUES.siegeBlockBreachingEnabled.get()
                || brute.effectiveHordeRole() != HordeRole.BREACHER
                || brute.isHordeRetreating()
                || brute.isBruteActionAnimating()
                || snapshot.state() != SiegeState.SIEGE) {
            return Attempt.NONE;
        }
        long now = level.m_46467_();
        // The config value is in seconds; for example 10 seconds gives a 200-tick window.
        long evidenceWindow = (long) ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (!snapshot.hasFreshObservedTarget(now, evidenceWindow)) {
            return Attempt.NONE;
        }

        // Maintenance and the budget reset run before any cooldown test so stale or rolled-back
        // timers are repaired first.
        HordeState state = hordes.computeIfAbsent(hordeId, ignored -> new HordeState(level.m_46472_(), now));
        state.maintain(level, now);
        state.resetBudgetIfNeeded(now);
        int budget = ApocalypseConfig.VALUES.siegeBreachBudgetPerMinute.get();
        // nextBlockWorkAt is set only after a successful break, so this is the horde-wide pause
        // between destroyed blocks.
        if (now < state.nextBlockWorkAt) {
            return Attempt.BUDGET_BLOCKED;
        }
        long nextHit = state.nextHitByBrute.getOrDefault(brute.m_20148_(), 0L);
        if (now < nextHit) {
            return Attempt.COOLDOWN;
        }
        // The hit interval is stamped before the ray is cast, so NO_TARGET and POLICY_BLOCKED
        // outcomes still make the brute wait a full interval.
        state.nextHitByBrute.put(brute.m_20148_(),
                now + ApocalypseConfig.VALUES.siegeBreachHitIntervalTicks.get());
        // A caller-chosen pressure point overrides the siege target as the ray's aim.
        BlockPos rayObjective = preferredPressurePoint != null ? preferredPressurePoint : snapshot.target();
        BlockPos candidate = firstObstruction(level, brute, rayObjective);
        if (candidate == null) {
            return Attempt.NO_TARGET;
        }

        BreachBlockPolicy.Check check = BreachBlockPolicy.evaluate(level, brute, candidate);
        if (!check.allowed()) {
            return Attempt.POLICY_BLOCKED;
        }

        // Progress is keyed by the packed position long; if the block there has changed state
        // since work began, the old progress and its visual are discarded and work starts over.
        long key = candidate.m_121878_();
        BreachProgress progress = state.progress.get(key);
        int currentStateId = Block.m_49956_(level.m_8055_(candidate));
        if (progress != null && progress.blockStateId != currentStateId) {
            progress.clearVisual(level);
            state.progress.remove(key);
            progress = null;
        }
        // Multipliers compound: work per hit 1.0, a vertical barrier multiplier of 2, a hotspot
        // factor of 1.5 and a crisis factor of 1 give 3.0 work.
        double work = ApocalypseConfig.VALUES.siegeBreachWorkPerHit.get();
        if (level.m_8055_(candidate).m_204336_(SiegeBlockTags.VERTICAL_BARRIERS)) {
            work *= ApocalypseConfig.VALUES.siegeVerticalBarrierWorkMultiplier.get();
        }
        work *= InfestationHotspotManager.siegeWorkMultiplier(level, candidate);
        work *= CrisisEventManager.siegeWorkMultiplier(level, candidate);

        FortificationManager.Snapshot fortification = FortificationManager.snapshot(level, candidate);
        // On a fortified block any earlier progress is dropped and the hit's work goes to the
        // fortification first; only leftover work above 1e-6 continues to the block itself.
        if (fortification.fortified()) {
            if (progress != null) {
                progress.clearVisual(level);
                state.progress.remove(key);
                progress = null;
            }
            FortificationManager.DamageResult structural = FortificationManager.damage(level, candidate, work);
            brute.m_21011_(InteractionHand.MAIN_HAND, true);
            work = structural.remainingWork();
            if (work <= 0.000001D) {
                return structural.broken() ? Attempt.FORTIFICATION_BROKEN : Attempt.FORTIFICATION_DAMAGED;
            }
        }
        // The budget is checked after fortification damage, so a budget of zero or an exhausted
        // window still lets brutes wear down fortifications but not destroy blocks.
        if (budget <= 0 || state.destroyedThisWindow >= budget) {
            return Attempt.BUDGET_BLOCKED;
        }

        if (progress == null) {
            // The concurrency cap limits only new breaches; blocks already in progress keep taking
            // work when the cap is full.
            int concurrent = ApocalypseConfig.VALUES.siegeMaxConcurrentBreaches.get();
            if (state.progress.size() >= concurrent) {
                return Attempt.CONCURRENCY_BLOCKED;
            }
            double requiredWork = requiredWork(check.hardness());
            progress = new BreachProgress(candidate.m_7949_(), currentStateId, requiredWork,
                    nextVisualBreakerId(), now);
            state.progress.put(key, progress);
        }
        progress.work += work;
        progress.lastHitGameTime = now;
        brute.m_21011_(InteractionHand.MAIN_HAND, true);

        // Stage is the fraction of required work times ten, clamped to 0..9; 3.5 work of 7
        // required gives stage 5.
        int crackStage = Math.min(9, Math.max(0,
                (int) Math.floor((progress.work / Math.max(0.01D, progress.requiredWork)) * 10.0D)));
        level.m_6801_(progress.visualBreakerId, progress.pos, crackStage);
        // lastCrackStage starts at -1, so the first hit always triggers feedback, even at stage 0.
        if (crackStage > progress.lastCrackStage) {
            ObstacleBreakFeedback.onSiegeCrackStageAdvanced(level, brute, progress.pos,
                    level.m_8055_(progress.pos), crackStage);
            progress.lastCrackStage = crackStage;
        }
        // The small epsilon lets sums that fall just short through rounding, such as 6.9999999 of
        // 7, count as complete.
        if (progress.work + 1.0E-6D < progress.requiredWork) {
            return Attempt.DAMAGED;
        }

        // Rules and the block may have changed while work accumulated, so the full policy, now
        // with the destroy event, and the state id are checked again before removal.
        BreachBlockPolicy.Check finalCheck = BreachBlockPolicy.evaluateForDestruction(level, brute, progress.pos);
        if (!finalCheck.allowed()
                || Block.m_49956_(level.m_8055_(progress.pos)) != progress.blockStateId) {
            progress.clearVisual(level);
            state.progress.remove(key);
            return Attempt.POLICY_BLOCKED;
        }
        // The visual is cleared and the entry removed before the destroy result is known, so a
        // failed destroy loses the accumulated work.
        progress.clearVisual(level);
        boolean drops = ApocalypseConfig.VALUES.siegeBreachDropsBlocks.get();
        boolean destroyed = level.m_7740_(progress.pos, drops, brute, 512);
        state.progress.remove(key);
        if (!destroyed) {
            return Attempt.POLICY_BLOCKED;
        }
        // Only a real break removes fortification data, spends budget and starts the horde-wide
        // block cooldown.
        FortificationManager.remove(level, progress.pos);
        state.destroyedThisWindow++;
        state.nextBlockWorkAt = now + ApocalypseConfig.VALUES.siegeBreachBlockCooldownTicks.get();
        return Attempt.BROKEN;
    }

    /**
     * While the siege is active with fresh evidence, existing state is only maintained and never
     * created; any other snapshot, including null, clears the horde's state and visuals.
     */
    public void observeSiegeState(ServerLevel level, UUID hordeId, SiegeSnapshot snapshot) {
        if (level == null || hordeId == null) {
            return;
        }
        long now = level.m_46467_();
        long evidenceWindow = (long) ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (ApocalypseConfig.VALUES.siegeBlockBreachingEnabled.get()
                && snapshot != null
                && snapshot.state() == SiegeState.SIEGE
                && snapshot.hasFreshObservedTarget(now, evidenceWindow)) {
            HordeState state = hordes.get(hordeId);
            if (state != null && state.dimension.equals(level.m_46472_())) {
                state.maintain(level, now);
            }
            return;
        }
        clearHorde(level, hordeId);
    }

    /**
     * Yields "-" for an unknown horde, otherwise active progress count and blocks destroyed this
     * window, e.g. "active:2,spent:5".
     */
    public String summary(UUID hordeId) {
        HordeState state = hordeId == null ? null : hordes.get(hordeId);
        if (state == null) {
            return "-";
        }
        return "active:" + state.progress.size() + ",spent:" + state.destroyedThisWindow;
    }

    /**
     * The state is removed whatever level is given, but its visuals are cleared only when the
     * level matches the horde's dimension.
     */
    public void clearHorde(ServerLevel level, UUID hordeId) {
        HordeState state = hordeId == null ? null : hordes.remove(hordeId);
        if (state != null && level != null && state.dimension.equals(level.m_46472_())) {
            state.clear(level);
        }
    }

    /**
     * Each horde's visuals are cleared in the level of its own dimension; the map is emptied even
     * when server is null.
     */
    public void clearAll(MinecraftServer server) {
        if (server != null) {
            for (HordeState state : hordes.values()) {
                ServerLevel level = server.m_129880_(state.dimension);
                if (level != null) {
                    state.clear(level);
                }
            }
        }
        hordes.clear();
    }

    /**
     * The ray starts at the brute's position from m_146892_, aims at the target block, collides
     * with block collision shapes and ignores fluids; a non-block result yields null.
     */
    private static BlockPos firstObstruction(ServerLevel level, BruteEntity brute, BlockPos target) {
        if (target == null) {
            return null;
        }
        Vec3 start = brute.m_146892_();
        Vec3 towardTarget = Vec3.m_82512_(target).m_82546_(start);
        double distance = towardTarget.m_82553_();
        if (distance < 0.05D) {
            return null;
        }
        double localRay = ApocalypseConfig.VALUES.siegeBreachReach.get() + 0.75D;
        // The ray is capped at reach plus 0.75; with reach 4 and a target 10 away the scale is
        // 0.475, giving a 4.75-long ray, while a target closer than 4.75 is reached in full.
        Vec3 end = start.m_82549_(towardTarget.m_82490_(Math.min(1.0D, localRay / distance)));
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, brute));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        return hit.m_82425_().m_7949_();
    }

    /**
     * One base unit plus hardness times the per-hardness config; hardness 2 with 3 per hardness
     * needs 7 work.
     */
    private static double requiredWork(float hardness) {
        return 1.0D + Math.max(0.0D, hardness)
                * ApocalypseConfig.VALUES.siegeBreachWorkPerHardness.get();
    }

    private static int nextVisualBreakerId() {
        return NEXT_VISUAL_BREAKER_ID.getAndIncrement();
    }

    public enum Attempt {
        NONE,
        COOLDOWN,
        NO_TARGET,
        POLICY_BLOCKED,
        CONCURRENCY_BLOCKED,
        BUDGET_BLOCKED,
        FORTIFICATION_DAMAGED,
        FORTIFICATION_BROKEN,
        DAMAGED,
        BROKEN
    }

    /**
     * Mutable per-horde bookkeeping whose dimension is fixed when it is created; progress is a
     * LinkedHashMap, so iteration follows the order in which breaches started.
     */
    private static final class HordeState {
        final ResourceKey<Level> dimension;
        long budgetWindowStartedAt;
        int destroyedThisWindow;
        long nextBlockWorkAt;
        final Map<UUID, Long> nextHitByBrute = new HashMap<>();
        final LinkedHashMap<Long, BreachProgress> progress = new LinkedHashMap<>();

        HordeState(ResourceKey<Level> dimension, long now) {
            this.dimension = dimension;
            this.budgetWindowStartedAt = now;
        }

        /**
         * A window start in the future means game time went back, so every counter and cooldown is
         * reset; otherwise only the destroyed count is zeroed once 1200 ticks have passed, and
         * cooldowns carry over.
         */
        void resetBudgetIfNeeded(long now) {
            if (budgetWindowStartedAt > now) {
                budgetWindowStartedAt = now;
                destroyedThisWindow = 0;
                nextBlockWorkAt = 0L;
                nextHitByBrute.clear();
                return;
            }
            if (now - budgetWindowStartedAt >= BUDGET_WINDOW_TICKS) {
                budgetWindowStartedAt = now;
                destroyedThisWindow = 0;
            }
        }

        void maintain(ServerLevel level, long now) {
            // Game time went backwards: drop every breach in progress.
            if (progress.values().stream().anyMatch(breach -> breach.lastHitGameTime > now)) {
                for (BreachProgress p : progress.values()) {
                    p.clearVisual(level);
                }
                progress.clear();
            }
            // A cooldown farther ahead than one full cooldown could set, after time went back or a
            // lowered config, is cancelled; with a 40-tick cooldown at tick 100, a value of 500 is
            // cleared.
            if (nextBlockWorkAt > now + Math.max(1,
                    ApocalypseConfig.VALUES.siegeBreachBlockCooldownTicks.get())) {
                nextBlockWorkAt = 0L;
            }
            // Per-brute hit times too far ahead are dropped for the same reason, so those brutes
            // may hit at once.
            nextHitByBrute.entrySet().removeIf(entry -> entry.getValue() > now + Math.max(1,
                    ApocalypseConfig.VALUES.siegeBreachHitIntervalTicks.get()));
            resetBudgetIfNeeded(now);
            // Progress not hit within the timeout, converted from seconds to ticks, is abandoned.
            long timeout = (long) ApocalypseConfig.VALUES.siegeBreachProgressTimeoutSeconds.get() * 20L;
            Iterator<Map.Entry<Long, BreachProgress>> iterator = progress.entrySet().iterator();
            while (iterator.hasNext()) {
                BreachProgress p = iterator.next().getValue();
                // Entries at positions failing the level check that BreachBlockPolicy reports as
                // chunk_unloaded are dropped without reading the block.
                if (!level.m_46749_(p.pos)) {
                    p.clearVisual(level);
                    iterator.remove();
                    continue;
                }
                BlockState current = level.m_8055_(p.pos);
                if (now - p.lastHitGameTime > timeout || Block.m_49956_(current) != p.blockStateId) {
                    p.clearVisual(level);
                    iterator.remove();
                }
            }
            // Hit times more than 6000 ticks (five minutes) old are pruned so departed brutes do
            // not accumulate entries.
            nextHitByBrute.entrySet().removeIf(entry -> now - entry.getValue() > 20L * 60L * 5L);
        }

        void clear(ServerLevel level) {
            for (BreachProgress p : progress.values()) {
                p.clearVisual(level);
            }
            progress.clear();
            nextHitByBrute.clear();
        }
    }

    /**
     * One block under attack, pinned to the block state id seen when work began.
     */
    private static final class BreachProgress {
        final BlockPos pos;
        final int blockStateId;
        final double requiredWork;
        final int visualBreakerId;
        double work;
        long lastHitGameTime;
        int lastCrackStage = -1;

        BreachProgress(BlockPos pos, int blockStateId, double requiredWork, int visualBreakerId,
                long now) {
            this.pos = pos;
            this.blockStateId = blockStateId;
            // Floored at 0.01 so crack-stage ratios never divide by zero.
            this.requiredWork = Math.max(0.01D, requiredWork);
            this.visualBreakerId = visualBreakerId;
            this.lastHitGameTime = now;
        }

        void clearVisual(ServerLevel level) {
            level.m_6801_(visualBreakerId, pos, -1);
        }
    }
}
