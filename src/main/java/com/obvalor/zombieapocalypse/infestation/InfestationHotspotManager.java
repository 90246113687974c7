/*
 * Drives infestation hotspots on a fixed tick interval and turns their stage and activity into
 * player clues and tuning multipliers for other systems. Each due pass collects participating
 * players and groups them by dimension and region. It evaluates a budgeted slice of those regions
 * round-robin, then updates every participant's action-bar messages and ambient sound and particle
 * clues. The public query methods derive a pressure score from stored activity plus a stage bonus
 * and map it to states and multipliers. All runtime state lives in static fields that tick,
 * forgetPlayer and clearRuntime reset.
 */
package com.obvalor.zombieapocalypse.infestation;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.feedback.WorldFeedbackBus;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;

public final class InfestationHotspotManager {

    /**
     * Last dimension, region and stage seen per player, used to detect region entry and stage
     * changes between passes.
     */
    private static final Map<UUID, PlayerRegionView> LAST_PLAYER_REGION = new HashMap<>();
    /**
     * Per-player game time before which no ambient clue plays; a missing entry means a clue is due
     * at once.
     */
    private static final Map<UUID, Long> NEXT_AMBIENT_CLUE = new HashMap<>();
    /**
     * Long.MIN_VALUE marks "never evaluated", so the next tick runs a pass immediately.
     */
    private static long lastEvaluationGameTime = Long.MIN_VALUE;
    /**
     * Index into the ordered region list where the next pass starts, so successive passes cover
     * different regions when the budget is smaller than the list.
     */
    private static int regionEvaluationCursor = 0;

    private InfestationHotspotManager() {
    }

    public static void tick(MinecraftServer server) {
        // Disabling the feature also drops all runtime state, so re-enabling starts fresh with an
        // immediate pass.
        if (!ApocalypseConfig.VALUES.infestationHotspotsEnabled.get()) {
            LAST_PLAYER_REGION.clear();
            NEXT_AMBIENT_CLUE.clear();
            lastEvaluationGameTime = Long.MIN_VALUE;
            regionEvaluationCursor = 0;
            return;
        }
        long now = server.m_129783_().m_46467_();
        // The interval never drops below 20 ticks, whatever the config says.
        int interval = Math.max(20, ApocalypseConfig.VALUES.hotspotEvaluationIntervalTicks.get());
        // A stored time ahead of now means the clock moved backwards; resetting avoids waiting
        // until the old time is reached again.
        if (lastEvaluationGameTime > now) {
            lastEvaluationGameTime = Long.MIN_VALUE;
            regionEvaluationCursor = 0;
        }
        // The sentinel check comes first because now - Long.MIN_VALUE would overflow.
        if (lastEvaluationGameTime != Long.MIN_VALUE && now - lastEvaluationGameTime < interval) {
            return;
        }
        lastEvaluationGameTime = now;

        List<ServerPlayer> participants = new ArrayList<>();
        Set<UUID> participantIds = new HashSet<>();
        // Insertion order keeps the region list in player-list order, and the first player found
        // in a region supplies its evaluation position.
        Map<RegionRef, RegionEvaluationTarget> uniqueRegions = new LinkedHashMap<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!PlayerApocalypseRules.participates(player)) {
                continue;
            }
            participants.add(player);
            participantIds.add(player.m_20148_());
            ServerLevel level = player.m_284548_();
            BlockPos pos = player.m_20183_();
            // Records compare by value, so two players in the same dimension and region collapse
            // to one entry.
            RegionRef ref = new RegionRef(level.m_46472_().m_135782_().toString(), RegionalInfestationSavedData.regionKey(pos));
            uniqueRegions.putIfAbsent(ref, new RegionEvaluationTarget(level, pos.m_7949_()));
        }
        // Entries for players who left or stopped participating are pruned so the maps stay
        // bounded by the participant set.
        LAST_PLAYER_REGION.keySet().removeIf(uuid -> !participantIds.contains(uuid));
        NEXT_AMBIENT_CLUE.keySet().removeIf(uuid -> !participantIds.contains(uuid));

        // Round-robin over the occupied regions, evaluating at most the budgeted number per pass.
        List<RegionEvaluationTarget> targets = new ArrayList<>(uniqueRegions.values());
        if (targets.isEmpty()) {
            regionEvaluationCursor = 0;
        } else {
            int baseBudget = Math.max(1, ApocalypseConfig.VALUES.hotspotEvaluationRegionBudget.get());
            // Capping at the region count keeps any region from being evaluated twice in one pass.
            int budget = Math.min(
                    targets.size(),
                    PerformanceGovernor.effectiveGlobalBudget(server, baseBudget, AdaptiveSubsystemPolicy.Domain.OBSERVATION));
            // floorMod keeps the start index inside the current list, which may have shrunk since
            // the cursor was saved. Example: 5 regions, budget 2, cursor 4 evaluates indexes 4 and
            // 0 and leaves the cursor at 1.
            int start = Math.floorMod(regionEvaluationCursor, targets.size());
            for (int i = 0; i < budget; i++) {
                RegionEvaluationTarget target = targets.get((start + i) % targets.size());
                evaluateLoadedRegion(target.level(), target.position());
            }
            regionEvaluationCursor = (start + budget) % targets.size();
        }

        // Clues update for every participant on every pass, even when their region was not in this
        // pass's budget, so they may read hotspot data stored on an earlier pass.
        for (ServerPlayer player : participants) {
            updatePlayerClues(player);
        }
    }

    /**
     * Counts living infected inside the player's whole region column and hands that count,
     * together with the stored activity value, to the saved hotspot data for evaluation.
     */
    private static void evaluateLoadedRegion(ServerLevel level, BlockPos pos) {
        int size = Math.max(1, ApocalypseConfig.VALUES.infestationRegionSize.get());
        int rx = RegionalInfestationSavedData.regionX(pos);
        int rz = RegionalInfestationSavedData.regionZ(pos);
        // Casting before the multiply avoids int overflow; for example rx = -2 with size 256 gives
        // an X span from -512 to -256.
        double minX = rx * (double) size;
        double minZ = rz * (double) size;
        // The box spans the level's full vertical extent, so the count ignores height.
        AABB region = new AABB(minX, level.m_141937_(), minZ, minX + size, level.m_151558_(), minZ + size);
        int localInfected = InfectedQueryCache.aliveCount(level, region);
        double activity = RegionalActivitySavedData.get(level).get(level, pos);
        InfestationHotspotSavedData.get(level).evaluate(level, pos, localInfected, activity);
    }

    /**
     * Posts action-bar messages when the player changes region or stage, then plays throttled
     * ambient clues in established or higher hotspots.
     */
    private static void updatePlayerClues(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();
        InfestationHotspotSavedData.Snapshot snapshot = snapshot(level, pos);
        long region = RegionalInfestationSavedData.regionKey(pos);

        // put returns the previous view, so the new view is stored before the comparison that uses
        // the old one.
        PlayerRegionView before = LAST_PLAYER_REGION.put(player.m_20148_(),
                new PlayerRegionView(level.m_46472_().m_135782_().toString(), region, snapshot.stage()));
        // A null previous view counts as entering a new region, so the first pass after joining
        // announces a non-dormant hotspot. In a dormant region it shows nothing.
        boolean enteredDifferentRegion = before == null || before.regionKey != region || !before.dimension.equals(level.m_46472_().m_135782_().toString());
        boolean stageChanged = before != null && before.stage != snapshot.stage();
        if (enteredDifferentRegion || stageChanged) {
            if (snapshot.stage() != InfestationStage.DORMANT) {
                // Worse stages get higher action-bar priority. The default case is unreachable
                // here because DORMANT is handled by the else branch.
                int priority = switch (snapshot.stage()) {
                    case ACTIVE -> 58;
                    case ESTABLISHED -> 72;
                    case OVERRUN -> 92;
                    default -> 0;
                };
                WorldFeedbackBus.actionBar(player, Component.m_237115_(
                        "message.zombieapocalypse.hotspot.enter." + snapshot.stage().name().toLowerCase(java.util.Locale.ROOT)),
                        priority);
            } else if (stageChanged && before != null && before.stage != InfestationStage.DORMANT) {
                WorldFeedbackBus.actionBar(player, Component.m_237115_("message.zombieapocalypse.hotspot.cleared"), 40);
            }
        }

        if (!ApocalypseConfig.VALUES.hotspotAmbientCluesEnabled.get() || !snapshot.stage().atLeast(InfestationStage.ESTABLISHED)) {
            return;
        }
        long now = level.m_46467_();
        long next = NEXT_AMBIENT_CLUE.getOrDefault(player.m_20148_(), 0L);
        // The longest interval set below is 28 s × 20 + 159 = 719 ticks, so any stored time beyond
        // 800 ticks ahead cannot come from a normal schedule.
        long maximumAmbientWindow = 800L;
        // Drop a schedule that lies further ahead than any normal interval.
        if (next > now + maximumAmbientWindow) {
            NEXT_AMBIENT_CLUE.remove(player.m_20148_());
            next = 0L;
        }
        if (now < next) {
            return;
        }

        HotspotPressureState pressure = pressureState(level, pos);
        // Base 28 s (18 s when overrun). AGITATED subtracts 6 s, floored at 10; FRENZY subtracts
        // 10 s, floored at 8. That gives 22 or 12 s for AGITATED and 18 or 8 s for FRENZY, plus
        // random jitter under 160 ticks.
        int baseSeconds = snapshot.stage() == InfestationStage.OVERRUN ? 18 : 28;
        if (pressure == HotspotPressureState.AGITATED) {
            baseSeconds = Math.max(10, baseSeconds - 6);
        } else if (pressure == HotspotPressureState.FRENZY) {
            baseSeconds = Math.max(8, baseSeconds - 10);
        }
        NEXT_AMBIENT_CLUE.put(player.m_20148_(), now + baseSeconds * 20L + level.m_213780_().m_188503_(160));

        // The sound comes from a random block within 12 blocks horizontally and 2 vertically of
        // the player, while the particles below centre on the player.
        BlockPos clue = pos.m_7918_(level.m_213780_().m_188503_(25) - 12, level.m_213780_().m_188503_(5) - 2, level.m_213780_().m_188503_(25) - 12);
        float volume = snapshot.stage() == InfestationStage.OVERRUN ? 0.48f : 0.30f;
        if (pressure == HotspotPressureState.FRENZY) {
            volume += 0.12f;
        } else if (pressure == HotspotPressureState.AGITATED) {
            volume += 0.06f;
        }
        level.m_5594_(null, clue, SoundEvents.f_12598_, SoundSource.HOSTILE, volume, 0.82f + level.m_213780_().m_188501_() * 0.22f);
        int particles = snapshot.stage() == InfestationStage.OVERRUN ? 7 : 3;
        if (pressure == HotspotPressureState.FRENZY) {
            particles += 4;
        } else if (pressure == HotspotPressureState.AGITATED) {
            particles += 2;
        }
        level.m_8767_(ParticleTypes.f_123783_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.1, pos.m_123343_() + 0.5,
                particles, 4.5, 1.2, 4.5, 0.005);
    }

    /**
     * When hotspots are disabled, returns a DORMANT snapshot for the position's region without
     * touching saved data, so every stage-based query falls back to neutral values.
     */
    public static InfestationHotspotSavedData.Snapshot snapshot(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.infestationHotspotsEnabled.get()) {
            return new InfestationHotspotSavedData.Snapshot(
                    InfestationStage.DORMANT,
                    0.0,
                    0L,
                    1L,
                    RegionalInfestationSavedData.regionX(pos),
                    RegionalInfestationSavedData.regionZ(pos));
        }
        return InfestationHotspotSavedData.get(level).snapshot(level, pos);
    }

    public static InfestationStage stage(ServerLevel level, BlockPos pos) {
        return snapshot(level, pos).stage();
    }

    /**
     * Adds the configured per-stage bonus times the stage ordinal to the stored activity and
     * clamps the sum to 0–100. Example: activity 40, bonus 15, ordinal 2 gives 70.
     */
    public static double pressureScore(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.infestationHotspotsEnabled.get()
                || !ApocalypseConfig.VALUES.hotspotDynamicPressureEnabled.get()) {
            return 0.0;
        }
        InfestationStage stage = stage(level, pos);
        if (stage == InfestationStage.DORMANT) {
            return 0.0;
        }
        double activity = RegionalActivitySavedData.get(level).get(level, pos);
        double stageBonus = Math.max(0.0, ApocalypseConfig.VALUES.hotspotPressureStageActivityBonus.get()) * stage.ordinal();
        return Math.max(0.0, Math.min(100.0, activity + stageBonus));
    }

    public static HotspotPressureState pressureState(ServerLevel level, BlockPos pos) {
        double score = pressureScore(level, pos);
        // Thresholds are clamped to 0–100 and forced non-decreasing. For example, an agitated
        // threshold set below stirred is raised to it, making STIRRED unreachable. A stirred
        // threshold of 0 makes even a zero score STIRRED.
        double stirred = Math.max(0.0, Math.min(100.0, ApocalypseConfig.VALUES.hotspotPressureStirredThreshold.get()));
        double agitated = Math.max(stirred, Math.min(100.0, ApocalypseConfig.VALUES.hotspotPressureAgitatedThreshold.get()));
        double frenzy = Math.max(agitated, Math.min(100.0, ApocalypseConfig.VALUES.hotspotPressureFrenzyThreshold.get()));
        if (score >= frenzy) {
            return HotspotPressureState.FRENZY;
        }
        if (score >= agitated) {
            return HotspotPressureState.AGITATED;
        }
        if (score >= stirred) {
            return HotspotPressureState.STIRRED;
        }
        return HotspotPressureState.QUIET;
    }

    /**
     * Pressure score scaled to 0–1 for the linear multipliers below.
     */
    private static double pressureUnit(ServerLevel level, BlockPos pos) {
        return Math.max(0.0, Math.min(1.0, pressureScore(level, pos) / 100.0));
    }

    /**
     * Interpolates from 1 at zero pressure to the configured maximum at full pressure. Example:
     * max 1.5 and score 60 give 1.3. With hotspots disabled the score is 0, so the result is 1.
     */
    public static double scentResponseMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.hotspotDynamicPressureEnabled.get()) {
            return 1.0;
        }
        double max = Math.max(1.0, ApocalypseConfig.VALUES.hotspotPressureMaxScentMultiplier.get());
        return 1.0 + (max - 1.0) * pressureUnit(level, pos);
    }

    public static double siegeWorkMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.hotspotDynamicPressureEnabled.get()) {
            return 1.0;
        }
        double max = Math.max(1.0, ApocalypseConfig.VALUES.hotspotPressureMaxSiegeWorkMultiplier.get());
        return 1.0 + (max - 1.0) * pressureUnit(level, pos);
    }

    public static double weakPointFocusMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.hotspotDynamicPressureEnabled.get()) {
            return 1.0;
        }
        double max = Math.max(1.0, ApocalypseConfig.VALUES.hotspotPressureMaxWeakPointFocusMultiplier.get());
        return 1.0 + (max - 1.0) * pressureUnit(level, pos);
    }

    /**
     * The pressure bonus only scales stages whose configured base exceeds 1. Example: base 1.4,
     * max bonus 0.5 and score 80 give 1.4 × 1.4 = 1.96.
     */
    public static double spawnPressureMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.infestationHotspotsEnabled.get()) {
            return 1.0;
        }
        double base = switch (stage(level, pos)) {
            case ACTIVE -> ApocalypseConfig.VALUES.hotspotActiveSpawnPressureMultiplier.get();
            case ESTABLISHED -> ApocalypseConfig.VALUES.hotspotEstablishedSpawnPressureMultiplier.get();
            case OVERRUN -> ApocalypseConfig.VALUES.hotspotOverrunSpawnPressureMultiplier.get();
            case DORMANT -> 1.0;
        };
        if (!ApocalypseConfig.VALUES.hotspotDynamicPressureEnabled.get() || base <= 1.0) {
            return base;
        }
        double bonus = Math.max(0.0, ApocalypseConfig.VALUES.hotspotPressureMaxSpawnBonus.get()) * pressureUnit(level, pos);
        return base * (1.0 + bonus);
    }

    public static double groupSizeMultiplier(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.infestationHotspotsEnabled.get()) {
            return 1.0;
        }
        return switch (stage(level, pos)) {
            case ACTIVE, DORMANT -> 1.0;
            case ESTABLISHED -> ApocalypseConfig.VALUES.hotspotEstablishedGroupSizeMultiplier.get();
            case OVERRUN -> ApocalypseConfig.VALUES.hotspotOverrunGroupSizeMultiplier.get();
        };
    }

    /**
     * No enabled check is needed here because a disabled feature yields a DORMANT stage and so
     * 1.0.
     */
    public static double lurkerWeightMultiplier(ServerLevel level, BlockPos pos) {
        return switch (stage(level, pos)) {
            case ACTIVE -> 1.10;
            case ESTABLISHED -> 1.35;
            case OVERRUN -> 1.60;
            case DORMANT -> 1.0;
        };
    }

    public static double trackerWeightMultiplier(ServerLevel level, BlockPos pos) {
        return switch (stage(level, pos)) {
            case ACTIVE -> 1.08;
            case ESTABLISHED -> 1.24;
            case OVERRUN -> 1.42;
            case DORMANT -> 1.0;
        };
    }

    /**
     * Same budget as a tick pass computes, but not capped by the number of occupied regions.
     */
    public static int effectiveEvaluationBudget(MinecraftServer server) {
        int base = Math.max(1, ApocalypseConfig.VALUES.hotspotEvaluationRegionBudget.get());
        return PerformanceGovernor.effectiveGlobalBudget(server, base, AdaptiveSubsystemPolicy.Domain.OBSERVATION);
    }

    /**
     * A null id is ignored; otherwise the player's region view and clue schedule are dropped, so a
     * later pass treats them as newly entering.
     */
    public static void forgetPlayer(UUID playerId) {
        if (playerId == null) {
            return;
        }
        LAST_PLAYER_REGION.remove(playerId);
        NEXT_AMBIENT_CLUE.remove(playerId);
    }

    /**
     * Same reset as the disabled branch of tick, so the next tick evaluates immediately from the
     * first region.
     */
    public static void clearRuntime() {
        LAST_PLAYER_REGION.clear();
        NEXT_AMBIENT_CLUE.clear();
        lastEvaluationGameTime = Long.MIN_VALUE;
        regionEvaluationCursor = 0;
    }

    private record RegionRef(String dimension, long regionKey) {
    }

    private record RegionEvaluationTarget(ServerLevel level, BlockPos position) {
    }

    private record PlayerRegionView(String dimension, long regionKey, InfestationStage stage) {
    }
}
