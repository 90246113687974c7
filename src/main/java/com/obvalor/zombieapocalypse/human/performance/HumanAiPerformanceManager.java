/*
 * Gates human NPC AI work per server level and per tick. profile() classifies an NPC once per tick
 * and caches the result; allowScheduled() first skips work outside the NPC's cadence slot, then
 * draws from a per-tick budget, while allowImmediate() only draws from the budget. All state lives
 * in one LevelWindow per level, reset lazily whenever window() sees a new tick value, so budget
 * use and cached profiles never carry into the next tick. diagnostics() reports tier counts,
 * current budget use and the cumulative denied and skipped counters.
 */
package com.obvalor.zombieapocalypse.human.performance;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.performance.AdaptiveLoadPolicy;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * One source of truth for human AI cadence and per-level, per-tick work budgets.
 */
public final class HumanAiPerformanceManager {
    /**
     * Each type has its own budget counter, and its ordinal sets the cadence offset in
     * allowScheduled, so reordering the constants shifts the tick each type runs on.
     */
    public enum WorkType {
        VISION,
        TACTICS,
        SQUAD,
        PATH
    }

    /**
     * Weak keys let a level that is no longer referenced drop out of the map; map access is
     * synchronized on the map itself.
     */
    private static final Map<ServerLevel, LevelWindow> WINDOWS = new WeakHashMap<>();

    private HumanAiPerformanceManager() {
    }

    public static Profile profile(HumanNpcEntity npc) {
        if (npc == null || !(npc.m_9236_() instanceof ServerLevel level)) {
            // Outside a server level, a FULL profile with distance 0 and NORMAL load is returned
            // and not cached.
            return new Profile(HumanAiLodPolicy.Tier.FULL, 0.0D, AdaptiveLoadPolicy.State.NORMAL, false);
        }
        LevelWindow window = window(level);
        // The first call in a tick computes the profile and later calls in the same tick reuse it,
        // so a change in target or command shows up only on the next tick.
        Profile cached = window.profile(npc.m_19879_());
        if (cached != null) {
            return cached;
        }
        double nearest = nearestPlayerDistance(level, npc);
        // Any of the four conditions makes the human active, which keeps it out of DORMANT.
        boolean active = npc.m_5448_() != null || npc.allyController().loadedCommander(npc) != null
                || npc.weaponQaController().active() || npc.medicalController().isBusy();
        // With LOD disabled every human is FULL, but the load state still stretches cadence
        // through effectiveCadence.
        HumanAiLodPolicy.Tier tier = ApocalypseConfig.VALUES.humanAiLodEnabled.get()
                ? HumanAiLodPolicy.tier(nearest, ApocalypseConfig.VALUES.humanAiFullDistance.get(),
                ApocalypseConfig.VALUES.humanAiNearDistance.get(), ApocalypseConfig.VALUES.humanAiDistantDistance.get(), active)
                : HumanAiLodPolicy.Tier.FULL;
        Profile profile = new Profile(tier, nearest, PerformanceGovernor.domainState(level, AdaptiveSubsystemPolicy.Domain.HUMAN_AI), active);
        window.cacheProfile(npc.m_19879_(), profile);
        return profile;
    }

    public static boolean allowScheduled(HumanNpcEntity npc, WorkType type, int baseCadence) {
        if (npc == null || !(npc.m_9236_() instanceof ServerLevel level)) {
            return true;
        }
        Profile profile = profile(npc);
        int cadence = HumanAiLodPolicy.effectiveCadence(baseCadence, profile.tier(), profile.loadState());
        // Native goal systems iterate many mobs; spreading by entity id keeps identical cadence work out of one tick.
        int salt = type.ordinal() * 17;
        // Example: cadence 4, TACTICS (salt 17), f_19797_ 100 and id 7 give 124 mod 4 = 0, so the
        // work proceeds. floorMod keeps negative sums in range. A cadence of 1 always reaches the
        // budget check.
        if (Math.floorMod(npc.f_19797_ + npc.m_19879_() + salt, cadence) != 0) {
            // A cadence skip is counted separately and consumes no budget.
            window(level).skipped(type);
            return false;
        }
        // Passing the slot still costs one budget unit; a refusal is counted inside tryConsume and
        // also traced when tracing is on.
        boolean granted = window(level).tryConsume(type, effectiveLimit(level, type));
        if (!granted && ZaTrace.active(level)) {
            ZaTrace.event(level, ZaTrace.Area.AI, "budget_denied_" + type.name().toLowerCase(Locale.ROOT), npc.m_20183_());
        }
        return granted;
    }

    public static boolean allowImmediate(HumanNpcEntity npc, WorkType type) {
        if (npc == null || !(npc.m_9236_() instanceof ServerLevel level)) {
            return true;
        }
        // No cadence gate here, only the per-tick budget.
        boolean granted = window(level).tryConsume(type, effectiveLimit(level, type));
        if (!granted && ZaTrace.active(level)) {
            ZaTrace.event(level, ZaTrace.Area.AI, "budget_denied_" + type.name().toLowerCase(Locale.ROOT), npc.m_20183_());
        }
        return granted;
    }

    public static boolean allowPath(HumanNpcEntity npc, int baseCadence) {
        // Player commands should feel immediate; unattended AI can wait.
        if (npc != null && npc.allyController().hasCommander()) {
            return allowImmediate(npc, WorkType.PATH);
        }
        return allowScheduled(npc, WorkType.PATH, baseCadence);
    }

    public static String diagnostics(ServerLevel level) {
        if (level == null) {
            return "unavailable";
        }
        // window() runs first so a new tick resets the counters before they are read.
        // sampleProfiles then profiles every live human, filling the cache without spending
        // budget.
        LevelWindow w = window(level);
        ProfileSample sample = sampleProfiles(level);
        return "load=" + PerformanceGovernor.domainState(level, AdaptiveSubsystemPolicy.Domain.HUMAN_AI)
                .name().toLowerCase(Locale.ROOT)
                + " humans=" + sample.total
                + " tiers=" + sample.full + '/' + sample.near + '/' + sample.distant + '/' + sample.dormant
                + " budgets=" + w.budgetSummary(level)
                + " denied=" + w.deniedSummary()
                + " cadenceSkips=" + w.skippedSummary();
    }

    /**
     * Drops every window, including the cumulative denied and skipped counters, which nothing else
     * resets.
     */
    public static void clearAll() {
        synchronized (WINDOWS) {
            WINDOWS.clear();
        }
    }

    private static LevelWindow window(ServerLevel level) {
        synchronized (WINDOWS) {
            LevelWindow w = WINDOWS.computeIfAbsent(level, ignored -> new LevelWindow());
            // The tick check compares by equality, so any change in the m_46467_ value, forward or
            // backward, starts a fresh window.
            w.ensureTick(level.m_46467_());
            return w;
        }
    }

    /**
     * The configured per-tick base is adjusted by the governor for the HUMAN_AI domain; a result
     * of 0 or below denies every request.
     */
    private static int effectiveLimit(ServerLevel level, WorkType type) {
        int base = switch (type) {
            case VISION -> ApocalypseConfig.VALUES.humanAiVisionBudgetPerTick.get();
            case TACTICS -> ApocalypseConfig.VALUES.humanAiTacticalBudgetPerTick.get();
            case SQUAD -> ApocalypseConfig.VALUES.humanAiSquadBudgetPerTick.get();
            case PATH -> ApocalypseConfig.VALUES.humanAiPathBudgetPerTick.get();
        };
        return PerformanceGovernor.effectiveBudget(level, base, AdaptiveSubsystemPolicy.Domain.HUMAN_AI);
    }

    private static double nearestPlayerDistance(ServerLevel level, HumanNpcEntity npc) {
        double bestSquared = Double.POSITIVE_INFINITY;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_6084_() && !player.m_5833_()) {
                bestSquared = Math.min(bestSquared, npc.m_20280_(player));
            }
        }
        // With no qualifying players this is sqrt(+infinity) = +infinity, which tier() maps to
        // DORMANT unless the human is active and which summary() prints as "none".
        return Math.sqrt(bestSquared);
    }

    private static ProfileSample sampleProfiles(ServerLevel level) {
        int full = 0;
        int near = 0;
        int distant = 0;
        int dormant = 0;
        // Only humans passing m_6084_ are counted, and the total is the sum of the four tiers.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof HumanNpcEntity npc && npc.m_6084_()) {
                switch (profile(npc).tier()) {
                    case FULL -> full++;
                    case NEAR -> near++;
                    case DISTANT -> distant++;
                    case DORMANT -> dormant++;
                }
            }
        }
        return new ProfileSample(full + near + distant + dormant, full, near, distant, dormant);
    }

    private record ProfileSample(int total, int full, int near, int distant, int dormant) {
    }

    public record Profile(HumanAiLodPolicy.Tier tier, double nearestPlayerDistance, AdaptiveLoadPolicy.State loadState, boolean active) {
        public String summary() {
            // Example output: "tier=near player=12.3 load=normal active=false".
            String distance = Double.isFinite(nearestPlayerDistance)
                    ? String.format(Locale.ROOT, "%.1f", nearestPlayerDistance) : "none";
            return "tier=" + tier.name().toLowerCase(Locale.ROOT)
                    + " player=" + distance
                    + " load=" + loadState.name().toLowerCase(Locale.ROOT)
                    + " active=" + active;
        }
    }

    /**
     * used is reset on every new tick, while denied and skipped keep accumulating for the window's
     * lifetime.
     */
    private static final class LevelWindow {
        private long tick = Long.MIN_VALUE;
        private final EnumMap<WorkType, Integer> used = new EnumMap<>(WorkType.class);
        private final EnumMap<WorkType, Long> denied = new EnumMap<>(WorkType.class);
        private final EnumMap<WorkType, Long> skipped = new EnumMap<>(WorkType.class);
        /**
         * Profiles are cached by entity id and cleared on every new tick.
         */
        private final Map<Integer, Profile> profiles = new HashMap<>();

        private LevelWindow() {
            // Pre-filling every type means the map lookups below never unbox null.
            for (WorkType type : WorkType.values()) {
                used.put(type, 0);
                denied.put(type, 0L);
                skipped.put(type, 0L);
            }
        }

        void ensureTick(long now) {
            if (tick == now) {
                return;
            }
            tick = now;
            for (WorkType type : WorkType.values()) {
                used.put(type, 0);
            }
            profiles.clear();
        }

        Profile profile(int entityId) {
            return profiles.get(entityId);
        }

        void cacheProfile(int entityId, Profile profile) {
            profiles.put(entityId, profile);
        }

        boolean tryConsume(WorkType type, int limit) {
            int current = used.get(type);
            // With limit 3, the first three calls in a tick are granted and the fourth is denied
            // and counted.
            if (limit <= 0 || current >= limit) {
                denied.put(type, denied.get(type) + 1L);
                return false;
            }
            used.put(type, current + 1);
            return true;
        }

        void skipped(WorkType type) {
            skipped.put(type, skipped.get(type) + 1L);
        }

        String budgetSummary(ServerLevel level) {
            // Limits are recomputed at call time, so this prints current-tick use against today's
            // limit, for example "v2/8".
            return "v" + used.get(WorkType.VISION) + '/' + effectiveLimit(level, WorkType.VISION)
                    + ",t" + used.get(WorkType.TACTICS) + '/' + effectiveLimit(level, WorkType.TACTICS)
                    + ",s" + used.get(WorkType.SQUAD) + '/' + effectiveLimit(level, WorkType.SQUAD)
                    + ",p" + used.get(WorkType.PATH) + '/' + effectiveLimit(level, WorkType.PATH);
        }

        String deniedSummary() {
            return "v" + denied.get(WorkType.VISION)
                    + ",t" + denied.get(WorkType.TACTICS)
                    + ",s" + denied.get(WorkType.SQUAD)
                    + ",p" + denied.get(WorkType.PATH);
        }

        String skippedSummary() {
            return "v" + skipped.get(WorkType.VISION)
                    + ",t" + skipped.get(WorkType.TACTICS)
                    + ",s" + skipped.get(WorkType.SQUAD)
                    + ",p" + skipped.get(WorkType.PATH);
        }
    }
}
